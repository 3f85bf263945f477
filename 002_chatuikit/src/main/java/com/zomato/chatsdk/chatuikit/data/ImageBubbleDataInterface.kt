/*
 * Merges the text-bubble and image-bubble contracts, resolving the members both define in favour
 * of TextBubbleDataInterface.
 */
package com.zomato.chatsdk.chatuikit.data

interface ImageBubbleDataInterface : TextBubbleDataInterface, ImageBubbleCommonDataInterface {

    /**
     * The explicit super qualifier picks which inherited implementation runs.
     */
    override fun updateMessageBody(data: ChatCollectionData) {
        super<TextBubbleDataInterface>.updateMessageBody(data)
    }

    override fun compareTo(other: ChatCollectionData): Int {
        return super<TextBubbleDataInterface>.compareTo(other)
    }
}
