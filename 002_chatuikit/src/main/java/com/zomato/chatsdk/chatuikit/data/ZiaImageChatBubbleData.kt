/*
 * Carries one image message bubble as a single immutable-shaped record whose every constructor
 * property overrides a member of ZiaImageChatBubbleDataInterface, so code that works against that
 * interface reads its values from here. Callers must supply the message identity, timing, image,
 * network state, local media type, metadata and stroke color. Everything else falls back to a
 * default. Properties declared var can be changed in place after construction, while val ones need
 * copy to change.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.chatsdk.chatuikit.helpers.DeliveryStatus
import com.zomato.ui.atomiclib.data.AlertData
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.config.LayoutConfigData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData

/**
 * Because this is a data class, equals, hashCode and copy use all constructor properties,
 * including the var ones, so changing a field such as deliveryStatus after adding the object to a
 * hash-based set or map changes its hash. Defaults show the timestamp and read status, hide the
 * header, and mark the bubble processed and last in its collection.
 */
data class ZiaImageChatBubbleData(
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
    override var replyData: ReplyData? = null,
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
    override var image: ImageData,
    override val imageNetworkState: ImageNetworkState,
    override val key: String? = null,
    override val localMediaType: LocalMediaType,
    override var shouldDownload: Boolean? = null,
    override val locationLatitude: Double? = null,
    override val locationLongitude: Double? = null,
    override val imageBubbleMetaData: MediaMetaData?,
    override var processed: Boolean = true,
    override var strokeColor: ColorData?,
    override val shouldShowTimestamp: Boolean = true,
    override val shouldShowReadStatus: Boolean = true,
    override val shouldShowHeader: Boolean = false,
    override val subtitle: TextData? = null,
    override var interactiveOptionsLayoutConfig: LayoutConfigData? = null,
    override val baseChatSnippetBubbleConfig: BaseChatSnippetBubbleConfig? = null,
    override val messageSessionId: String? = null,
    override val messageExtensionData: ChatMessageExtensionData? = null,
) : ZiaImageChatBubbleDataInterface
