/*
 * Extends the text bubble contract with a mutable list of attachment media and a separator flag.
 * Both overrides only delegate to the text bubble defaults.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.chatsdk.chatuikit.molecules.data.ChatGenericMediaData

interface AttachmentBubbleDataInterface : TextBubbleDataInterface {
    var mediaList: List<ChatGenericMediaData>?
    var shouldShowSeparator: Boolean

    override fun updateMessageBody(data: ChatCollectionData) {
        super.updateMessageBody(data)
    }

    override fun compareTo(other: ChatCollectionData): Int = super.compareTo(other)
}
