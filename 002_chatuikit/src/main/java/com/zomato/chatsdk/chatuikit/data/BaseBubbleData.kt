/*
 * Defines the state that chat message bubbles share: reply, delivery and expiry status, icons and
 * popups, colors, display flags, snippet config and session data. Its updateMessageBody first runs
 * the ChatCollectionData update. It then copies a fixed subset of visual fields from the incoming
 * item, but only when that item is also a bubble.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.chatsdk.chatuikit.helpers.DeliveryStatus
import com.zomato.ui.atomiclib.data.AlertData
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

// Serializable: the message info and message actions screens take the bubble in their arguments.
interface BaseBubbleData : ChatCollectionData, Serializable {
    var replyData: ReplyData?
    var deliveryStatus: DeliveryStatus?
    var isExpired: Boolean?
    val ziaBaseMetaData: ZiaBaseMetaData?

    var bubbleLeftIcon: IconData?
    var bubbleReactionIcon: BaseReactionData?
    var bubbleLeftIconPopUp: AlertData?
    var bottomContainerData: BubbleBottomContainerData?
    var bubbleColor: ColorData?
    var strokeColor: ColorData?
    var deliveryStatusColor: ColorData?

    /* Collection data */
    val shouldShowTimestamp: Boolean
    val shouldShowReadStatus: Boolean
    val shouldShowHeader: Boolean
    val subtitle: TextData?

    /* Snippet data */
    val baseChatSnippetBubbleConfig: BaseChatSnippetBubbleConfig?

    val messageSessionId : String?

    val messageExtensionData : ChatMessageExtensionData?

    override fun updateMessageBody(data: ChatCollectionData) {
        super.updateMessageBody(data)
        // A safe cast, so an update from a non-bubble item skips the copy below and keeps only the
        // base update.
        val bubbleData = data as? BaseBubbleData
        // Only these five fields are copied, and a null in the incoming bubble overwrites an
        // existing value. replyData, deliveryStatus, strokeColor and deliveryStatusColor stay as
        // they were.
        bubbleData?.let {
            bubbleLeftIcon = it.bubbleLeftIcon
            bubbleLeftIconPopUp = it.bubbleLeftIconPopUp
            bubbleColor = it.bubbleColor
            bottomContainerData = bubbleData.bottomContainerData
            bubbleReactionIcon = it.bubbleReactionIcon
        }
    }

    override fun compareTo(other: ChatCollectionData): Int = super.compareTo(other)
}
