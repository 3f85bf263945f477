/*
 * Defines the common contract for chat messages in a collection: an owner, ids, a timestamp,
 * display time and read or position flags. Messages sort by timestamp, and updateMessageBody
 * copies server-side fields from a matching message into this one.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.data.text.TextData

interface ChatCollectionData : ChatWindowData, Comparable<ChatCollectionData> {
    /**
     * Sorts in ascending time order, and equal timestamps compare as 0.
     */
    override fun compareTo(other: ChatCollectionData): Int {
        return timestamp.compareTo(other.timestamp)
    }

    /**
     * This copies the timestamp, the internalMessageId and the owner's senderInfoId. messageId is
     * a val, so it stays as it was. If this owner is null, no sender id is copied. If the other
     * owner is null, senderInfoId becomes null.
     */
    fun updateMessageBody(data: ChatCollectionData) {
        this.timestamp = data.timestamp
        this.internalMessageId = data.internalMessageId
        this.owner?.apply {
            senderInfoId = data.owner?.senderInfoId
        }
    }
    var isLastMessageInCollection: Boolean?
    var isLastMessageInWindow: Boolean?
    var hasPrimaryUserRead: Boolean?

    interface ChatCollectionInteraction {
        fun onBubbleLongPressed(chatBubble: BaseBubbleData, y: Float)
        fun markMessageAsRead(internalMessageId: String)
    }
    val owner: OwnerData?
    val messageId: String
    var internalMessageId: String?
    var timestamp: Long
    var timeData: TextData?
}
