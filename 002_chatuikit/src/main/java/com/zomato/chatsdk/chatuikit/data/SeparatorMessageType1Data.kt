/*
 * Holds a separator row for a chat list: its text, optional fill and stroke colours, the shared
 * chat-collection fields and the corner radii exposed through RoundedShapeInterface.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.utils.rv.interfaces.RoundedShapeInterface

/**
 * Of the fields with defaults, isLastMessageInCollection starts true and the rest start null.
 */
data class SeparatorMessageType1Data(
    val message: TextData,
    var backgroundColor: ColorData? = null,
    val strokeColor: ColorData? = null,
    override val messageId: String,
    override var internalMessageId: String?,
    override val owner: OwnerData?,
    override var timestamp: Long,
    override var isLastMessageInCollection: Boolean? = true,
    override var isLastMessageInWindow: Boolean? = null,
    override var hasPrimaryUserRead: Boolean?,
    override var timeData: TextData? = null,
    override var bottomRadius: Float? = null,
    override var topRadius: Float? = null
) : ChatCollectionData, RoundedShapeInterface
