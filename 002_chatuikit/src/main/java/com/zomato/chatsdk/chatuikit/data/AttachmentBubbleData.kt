/*
 * Holds the state of one chat attachment bubble as a single immutable-shaped value, pairing its
 * media list and caption text with message identity, delivery status, read flags, colors and
 * icons, and every constructor property overrides a member of AttachmentBubbleDataInterface or
 * ComponentIdInterface.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.chatsdk.chatuikit.helpers.ComponentIdInterface
import com.zomato.chatsdk.chatuikit.helpers.DeliveryStatus
import com.zomato.chatsdk.chatuikit.molecules.data.ChatGenericMediaData
import com.zomato.ui.atomiclib.data.AlertData
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.text.TextData

/**
 * As a data class, equals, hashCode and copy use all constructor properties, so two bubbles with
 * equal messageId but different deliveryStatus compare unequal, while the var ones can also be
 * reassigned in place. Twenty parameters have no default and must be passed, even nullable ones
 * like mediaList; omitted shouldShowSeparator and shouldShowHeader start false, and other omitted
 * ones start null.
 */
data class AttachmentBubbleData(
    override var replyData: ReplyData?,
    override var deliveryStatus: DeliveryStatus?,
    override var isExpired: Boolean?,
    override val ziaBaseMetaData: ZiaBaseMetaData?,
    override var bubbleLeftIcon: IconData? = null,
    override var bubbleReactionIcon: BaseReactionData? =null,
    override var bubbleLeftIconPopUp: AlertData?,
    override var bottomContainerData: BubbleBottomContainerData? =null,
    override var bubbleColor: ColorData?,
    override var deliveryStatusColor: ColorData?,
    override val messageId: String,
    override var internalMessageId: String?,
    override val owner: OwnerData?,
    override var timeData: TextData?,
    override var timestamp: Long,
    override var isLastMessageInCollection: Boolean? = null,
    override var isLastMessageInWindow: Boolean? = null,
    override var hasPrimaryUserRead: Boolean?,
    override var mediaList: List<ChatGenericMediaData>?,
    override var shouldShowSeparator: Boolean = false,
    override val text: TextData?,
    override var isExpanded: Boolean,
    override var leftIcon: IconData? = null,
    override val linkColor: ColorData?,
    override var strokeColor: ColorData?,
    override val shouldShowTimestamp: Boolean,
    override val shouldShowReadStatus: Boolean,
    override val shouldShowHeader: Boolean = false,
    override val subtitle: TextData? = null,
    override val baseChatSnippetBubbleConfig: BaseChatSnippetBubbleConfig? = null,
    override val messageSessionId: String? = null,
    override val componentId: String?=null,
    override val messageExtensionData: ChatMessageExtensionData? = null,

    ) : AttachmentBubbleDataInterface, ComponentIdInterface
