/*
 * Describes one chat message in a collection: its ids, owner, time display, and position or read
 * flags.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.data.text.TextData

import java.io.Serializable

/**
 * messageId, owner and the journey and page ids are fixed, while the other fields can change in
 * place.
 */
data class DataMessageBubbleContent(
    override val messageId: String,
    override var internalMessageId: String? = null,
    override val owner: OwnerData?,
    override var timeData: TextData?,
    override var timestamp: Long,
    override var isLastMessageInCollection: Boolean? = null,
    override var isLastMessageInWindow: Boolean? = null,
    override var hasPrimaryUserRead: Boolean? = null,
    override val journeyId: String? = null,
    override val journeyVariableId: String? = null,
    override val pageId: String? = null,
) : BuilderContent(), ChatCollectionData, Serializable
