/*
 * Adds rich text, a line limit and a raw HTML string to attachment bubble data for email bubbles.
 */
package com.zomato.chatsdk.chatuikit.data

import android.text.Spanned

interface ChatEmailBubbleDataInterface : AttachmentBubbleDataInterface {
    val richText: Spanned?
    val maxLines: Int?
    val htmlString: String?

    override fun updateMessageBody(data: ChatCollectionData) {
        // Only passes the call to the inherited implementation and adds no email fields.
        super.updateMessageBody(data)
    }

    override fun compareTo(other: ChatCollectionData): Int {
        return super.compareTo(other)
    }
}
