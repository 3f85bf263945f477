/*
 * Holds the data for a journey chat message bubble: every field the shared bubble interface
 * declares, plus an optional header row. When a newer collection message arrives,
 * updateMessageBody first runs the inherited update. It then changes the existing interactive
 * options object in place, so their visibility follows the incoming message.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.chatsdk.chatuikit.helpers.DeliveryStatus
import com.zomato.ui.atomiclib.data.AlertData
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.config.LayoutConfigData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData

/**
 * Most fields override the bubble interface and default to null. ttl, messageId, owner, timestamp
 * and the three show flags have no defaults and must be passed. headerData is the only field
 * outside the interface.
 */
data class JourneyMessageBubbleData(
    override var replyData: ReplyData? = null,
    override val topLevelMessages: List<ZiaLabelText>? = null,
    override val buttonsData: List<ButtonData>? = null,
    override val interactiveChildOptions: ZiaInteractiveChildOptions? = null,
    override val ttl: Long,
    override var type: String? = null,
    override var deliveryStatus: DeliveryStatus? = null,
    override var isExpired: Boolean? = null,
    override val ziaBaseMetaData: ZiaBaseMetaData? = null,
    override var bubbleLeftIcon: IconData? = null,
    override var bubbleReactionIcon: BaseReactionData? = null,
    override var bubbleLeftIconPopUp: AlertData? = null,
    override var bottomContainerData: BubbleBottomContainerData? = null,
    override var bubbleColor: ColorData? = null,
    override var strokeColor: ColorData? = null,
    override var deliveryStatusColor: ColorData? = null,
    override val shouldShowTimestamp: Boolean,
    override val shouldShowReadStatus: Boolean,
    override val shouldShowHeader: Boolean,
    override val subtitle: TextData? = null,
    override val messageId: String,
    override var internalMessageId: String? = null,
    override val owner: OwnerData?,
    override var timeData: TextData? = null,
    override var timestamp: Long,
    override var isLastMessageInCollection: Boolean? = null,
    override var isLastMessageInWindow: Boolean? = null,
    override var hasPrimaryUserRead: Boolean? = null,
    override var interactiveOptionsLayoutConfig: LayoutConfigData? = null,
    override val baseChatSnippetBubbleConfig: BaseChatSnippetBubbleConfig? = null,
    override val pageId: String? = null,
    override val journeyId: String? = null,
    override val journeyVariableId: String? = null,
    override val messageSessionId: String? = null,
    override val messageExtensionData: ChatMessageExtensionData? = null,
    var headerData: UniversalRvData? = null
) : BuilderContent(), ZiaBaseChatBubbleDataInterface {
    override fun updateMessageBody(data: ChatCollectionData) {
        // The inherited update runs first, so the visibility written below comes after it and is
        // the value that remains.
        super.updateMessageBody(data)
        // Options stay visible only if the incoming message's options are visible too.
        interactiveChildOptions?.apply {
            // The comparison with true turns every missing case into false. If data is not a
            // bubble interface, has no options, or has null visibility, the options here are
            // hidden. If this message has no options, nothing changes.
            visibility = (data as? ZiaBaseChatBubbleDataInterface)
                ?.interactiveChildOptions
                ?.visibility == true
        }
    }
}
