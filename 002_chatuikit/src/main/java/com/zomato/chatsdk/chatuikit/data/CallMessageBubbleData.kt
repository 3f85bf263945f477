/*
 * Carries the display data for a chat bubble that shows a call: a background color, participant
 * and status texts, a call type string and an image. It also carries the shared bubble fields that
 * the BaseBubbleData override list requires. Because it is a data class, equality, copy and
 * toString come from its constructor properties. The var overrides can be changed after
 * construction, while the val fields stay fixed.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.chatsdk.chatuikit.helpers.DeliveryStatus
import com.zomato.ui.atomiclib.data.AlertData
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.interfaces.IdentifierInterface
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

/**
 * Only shouldShowTimestamp, shouldShowReadStatus, shouldShowHeader, messageId and timestamp have
 * no defaults, so every construction must pass these five. All other fields default to null, and
 * callType is a free-form string that nothing here checks.
 */
data class CallMessageBubbleData(
    override val id: String? = null,
    val bgColor: ColorData? = null,
    val participantsText : TextData? = null,
    val statusText : TextData? = null,
    val callType: String? = null,
    val imageData : ImageData? = null,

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
    override val baseChatSnippetBubbleConfig: BaseChatSnippetBubbleConfig? = null,
    override val messageSessionId: String? = null,
    override val messageExtensionData: ChatMessageExtensionData? = null,
    override val messageId: String,
    override var internalMessageId: String? = null,
    override val owner: OwnerData? = null,
    override var timeData: TextData? = null,
    override var timestamp: Long,
    override var isLastMessageInCollection: Boolean? = null,
    override var isLastMessageInWindow: Boolean? = null,
    override var hasPrimaryUserRead: Boolean? = null,
) : Serializable, IdentifierInterface, BaseBubbleData
