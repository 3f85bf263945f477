/*
 * Holds the content and display state of one chat bubble and fulfils
 * ZiaBaseChatBubbleDataInterface. Almost all behaviour comes from the interface's default methods.
 * The one exception is the message-body update, which also carries over the visibility of the
 * interactive child options from the incoming item.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.chatsdk.chatuikit.helpers.DeliveryStatus
import com.zomato.ui.atomiclib.data.AlertData
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.config.LayoutConfigData
import com.zomato.ui.atomiclib.data.text.TextData

/**
 * Properties declared as var, such as timestamp, deliveryStatus and isExpired, can change after
 * the bubble is built, while val properties stay fixed. By default the bubble shows its timestamp
 * and read status, hides its header, and counts as the last message in its collection.
 */
data class ZiaBaseChatBubbleData(
    override val topLevelMessages: List<ZiaLabelText>,
    override val buttonsData: List<ButtonData>?,
    override val interactiveChildOptions: ZiaInteractiveChildOptions,
    override val ttl: Long,
    override var type: String? = null,
    override val messageId: String,
    override var internalMessageId: String?,
    override val owner: OwnerData?,
    override var timeData: TextData?,
    override var timestamp: Long,
    override var isLastMessageInCollection: Boolean? = true,
    override var isLastMessageInWindow: Boolean? = null,
    override var replyData: com.zomato.chatsdk.chatuikit.data.ReplyData? = null,
    override var deliveryStatus: DeliveryStatus? = null,
    override var deliveryStatusColor: ColorData? = null,
    override var hasPrimaryUserRead: Boolean? = null,
    override val ziaBaseMetaData: ZiaBaseMetaData? = null,
    override var isExpired: Boolean? = null,
    override var bubbleLeftIcon: IconData? = null,
    override var bubbleReactionIcon: BaseReactionData? = null,
    override var bubbleLeftIconPopUp: AlertData? = null,
    override var bottomContainerData: BubbleBottomContainerData? = null,
    override var bubbleColor: ColorData? = null,
    override var strokeColor: ColorData?,
    override val shouldShowTimestamp: Boolean = true,
    override val shouldShowReadStatus: Boolean = true,
    override val shouldShowHeader: Boolean = false,
    override val subtitle: TextData? = null,
    override var interactiveOptionsLayoutConfig: LayoutConfigData? = null,
    override val baseChatSnippetBubbleConfig: BaseChatSnippetBubbleConfig? = null,
    override val messageSessionId: String? = null,
    override val messageExtensionData: ChatMessageExtensionData? = null
) : ZiaBaseChatBubbleDataInterface {

    override fun updateMessageBody(data: ChatCollectionData) {
        super.updateMessageBody(data)
        // This runs after the interface's default update. If the incoming data is not a
        // ZiaBaseChatBubbleData, visibility is set to false. The change is made inside the options
        // object this bubble already holds, not by swapping in a new one.
        interactiveChildOptions.visibility = (data as? com.zomato.chatsdk.chatuikit.data.ZiaBaseChatBubbleData)?.interactiveChildOptions?.visibility ?: false
    }

    // Returns the interface's default main title unchanged.
    override fun getMainTitle(): TextData? {
        return super.getMainTitle()
    }

    // Ordering against other collection items uses the interface's default comparison.
    override fun compareTo(data: ChatCollectionData): Int = super.compareTo(data)
}
