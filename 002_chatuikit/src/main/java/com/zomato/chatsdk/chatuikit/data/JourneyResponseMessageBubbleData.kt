/*
 * Holds everything needed to show one chat bubble for a journey response message, meeting both the
 * base bubble contract and the journey response contract. The message's identity, owner, timing
 * and read state come with the formData, curatedSnippets, apiCallActionData and payloadArgs
 * fields. No logic lives here, since every property overrides one declared by the two interfaces.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.chatsdk.chatuikit.helpers.DeliveryStatus
import com.zomato.ui.atomiclib.data.AlertData
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.action.ApiCallActionData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import com.zomato.ui.lib.snippets.SnippetResponseData
import java.util.HashMap

/**
 * Seven parameters have no default and must always be passed: the three shouldShow flags,
 * messageId, owner, timestamp and hasPrimaryUserRead, even though owner and hasPrimaryUserRead
 * accept null. As a data class, its equals and hashCode cover every var, so changing
 * deliveryStatus or timeData after creation changes equality.
 */
data class JourneyResponseMessageBubbleData(
    override var replyData: ReplyData? = null,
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
    override var hasPrimaryUserRead: Boolean?,
    override val curatedSnippets: List<UniversalRvData>? = null,
    override val formData: SnippetResponseData? = null,
    override val apiCallActionData: ApiCallActionData? = null,
    override val payloadArgs: HashMap<String, String>? = null,
    override var baseChatSnippetBubbleConfig: BaseChatSnippetBubbleConfig? = null,
    override val messageSessionId: String? = null,
    override val messageExtensionData: ChatMessageExtensionData? = null
) : BaseBubbleData, BaseJourneyResponseMessageBubbleDataInterface
