/*
 * Combines text-bubble and cache-bubble behaviour for media messages; comparison and message-body
 * updates both go to TextBubbleDataInterface's implementations.
 */
package com.zomato.chatsdk.chatuikit.data

interface MediaBubbleDataInterface : TextBubbleDataInterface, CacheBubbleData {
    override fun compareTo(other: ChatCollectionData): Int {
        return super<TextBubbleDataInterface>.compareTo(other)
    }

    override fun updateMessageBody(data: ChatCollectionData) {
        super<TextBubbleDataInterface>.updateMessageBody(data)
    }
}
