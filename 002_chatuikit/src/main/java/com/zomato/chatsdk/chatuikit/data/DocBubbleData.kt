/*
 * Describes a document message bubble in the chat UI: the file path, display name, icon, download
 * progress colour and media metadata, plus the sender, timing, delivery status, reply, reaction
 * and styling fields common to chat bubbles. It satisfies DocBubbleDataInterface through its
 * constructor properties. Update and ordering logic come from that interface's default methods.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.chatsdk.chatuikit.helpers.DeliveryStatus
import com.zomato.ui.atomiclib.data.AlertData
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData

/**
 * Every field is a constructor property, so the generated equals, hashCode, toString and copy
 * cover all of them. The var properties, such as path, isDownloading and deliveryStatus, can
 * change on a live instance, which also changes its equality and hash.
 */
data class DocBubbleData(
    override var path: String,
    override val text: TextData?,
    override val linkColor: ColorData?,
    override var isExpanded: Boolean,
    override var leftIcon: IconData? = null,
    override var bubbleReactionIcon: BaseReactionData? = null,
    override var replyData: ReplyData?,
    override var deliveryStatus: DeliveryStatus? = null,
    override var deliveryStatusColor: ColorData? = null,
    override var hasPrimaryUserRead: Boolean?,
    override var isExpired: Boolean? = null,
    override val ziaBaseMetaData: ZiaBaseMetaData? = null,
    override val messageId: String,
    override var internalMessageId: String?,
    override val owner: OwnerData?,
    override var timeData: TextData?,
    override var timestamp: Long,

    override var isLastMessageInCollection: Boolean? = null,
    override var isLastMessageInWindow: Boolean? = null,
    override var bubbleLeftIcon: IconData? = null,
    override var bubbleLeftIconPopUp: AlertData? = null,
    override var bottomContainerData: BubbleBottomContainerData? = null,
    override var bubbleColor: ColorData? = null,
    override var key: String? = null,
    override var isDownloading: Boolean = false,
    override val progressColorData: ColorData?,
    override val icon: ImageData?,
    override val displayFileName: TextData?,
    override val docMediaData: MediaMetaData?,
    override var strokeColor: ColorData?,
    override val shouldShowTimestamp: Boolean = true,
    override val shouldShowReadStatus: Boolean = true,
    override val shouldShowHeader: Boolean = false,
    override val subtitle: TextData? = null,
    override val baseChatSnippetBubbleConfig: BaseChatSnippetBubbleConfig? = null,
    override val messageSessionId: String? = null,
    override val messageExtensionData: ChatMessageExtensionData? = null
) : DocBubbleDataInterface {
    // Passes straight to the DocBubbleDataInterface default, so updates behave exactly as that
    // interface defines them for this bubble.
    override fun updateMessageBody(data: ChatCollectionData) {
        super.updateMessageBody(data)
    }

    // Ordering against other ChatCollectionData items also comes unchanged from the interface
    // default.
    override fun compareTo(data: ChatCollectionData): Int = super.compareTo(data)
}
