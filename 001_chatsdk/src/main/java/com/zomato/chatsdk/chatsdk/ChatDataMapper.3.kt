/*
 * Turns stored failed outgoing messages into chat bubble models so they can be shown again with a
 * failed status. For each FailedMessageEntity, buildFailedMessageItems decodes its stringified
 * fields (reply, sender info, payload) with deserializeStringifiedClass. It then picks a bubble
 * type from messageType, and for media messages also from the content type, and marks every bubble
 * DeliveryStatus.FAILED. Each non-null bubble is wrapped in a MessageSectionItem and passed to
 * chatRepo, so chatRepo must be assigned before the first call. The method returns how many items
 * chatRepo accepted, paired with the list from buildChatListItems. Colors and display flags are
 * read from ChatColorProvider and ChatSdkSettings again for every message.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.chatcorekit.network.request.SupportedContentTypes
import com.zomato.chatsdk.chatcorekit.network.response.ChatSnippetResponseData
import com.zomato.chatsdk.chatcorekit.utils.deserializeStringifiedClass
import com.zomato.chatsdk.chatuikit.chatwindow.MessageSectionItem
import com.zomato.chatsdk.chatuikit.data.AttachmentBubbleData
import com.zomato.chatsdk.chatuikit.data.AudioBubbleData
import com.zomato.chatsdk.chatuikit.data.BaseChatSnippetBubbleConfig
import com.zomato.chatsdk.chatuikit.data.ChatCollectionData
import com.zomato.chatsdk.chatuikit.data.DocBubbleData
import com.zomato.chatsdk.chatuikit.data.ImageBubbleData
import com.zomato.chatsdk.chatuikit.data.ImageNetworkState
import com.zomato.chatsdk.chatuikit.data.JourneyResponseMessageBubbleData
import com.zomato.chatsdk.chatuikit.data.LocalMediaType
import com.zomato.chatsdk.chatuikit.data.OwnerData
import com.zomato.chatsdk.chatuikit.data.OwnerType
import com.zomato.chatsdk.chatuikit.data.ReplyData
import com.zomato.chatsdk.chatuikit.data.TextBubbleData
import com.zomato.chatsdk.chatuikit.data.ZiaBaseMetaData
import com.zomato.chatsdk.chatuikit.helpers.createReadableTimeString
import com.zomato.chatsdk.chatuikit.helpers.DeliveryStatus
import com.zomato.chatsdk.repositories.ChatSDKMainActivityRepo
import com.zomato.chatsdk.repositories.data.EmailMessagesQueueData
import com.zomato.chatsdk.repositories.data.FailedMessageEntity
import com.zomato.chatsdk.repositories.data.JourneyResponseMessageQueueData
import com.zomato.chatsdk.repositories.data.LocationMessageQueueData
import com.zomato.chatsdk.repositories.data.MediaMessageQueueData
import com.zomato.chatsdk.repositories.data.ReplyMessageData
import com.zomato.chatsdk.repositories.data.SendingMessageClientData
import com.zomato.chatsdk.repositories.data.TextMessageQueueData
import com.zomato.chatsdk.repositories.data.ZiaMessageQueueData
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import kotlin.reflect.KFunction1
import kotlin.reflect.KFunction2

/**
 * The only mutable state the class holds is chatRepo. Everything else is recomputed on every call,
 * so buildFailedMessageItems can be called repeatedly with new batches.
 */
internal class ChatDataMapper(
    private val chatWrapperSelectContactData: ChatListInteractiveActionListener,
    private val sectionItemInteraction: WindowSectionListener,
    private val apiRepoInterface: ChatCoreApiRepoInterface,
    private val chatQueueSavedInPref: KFunction1<Boolean, Unit>,
    private val scrollChatToBottom: KFunction2<Boolean, Boolean, Unit>
) {
    /**
     * Being lateinit, this must be assigned before buildFailedMessageItems maps any message to a
     * non-null bubble. Otherwise the addRenderingItem call throws
     * UninitializedPropertyAccessException. A null or empty list, or one where every message maps
     * to null, never reads it.
     */
    lateinit var chatRepo: ChatSDKMainActivityRepo
    /**
     * A null or empty list skips the loop entirely and returns Pair(0, list). The first element
     * counts messages that chatRepo accepted, not the size of the input. For example, with three
     * entities where one has an unknown messageType and the other two are accepted by
     * addRenderingItem, the count is 2.
     */
    fun buildFailedMessageItems(messages: List<FailedMessageEntity>?) : Pair<Int, List<UniversalRvData>>{
        // This is incremented only at the end of each iteration, after chatRepo has accepted the
        // item.
        var messageSentCount = 0

        // Every value below is local to this lambda. Each message therefore starts with fresh
        // state, including ownerType reset to SENDER.
        messages?.forEach { message ->
            val textMessageQueueData: TextMessageQueueData?
            val mediaMessageQueueData: MediaMessageQueueData?
            val replyMessageData: ReplyMessageData? = message.replyMessage?.let {
                // replyMessage is a stringified object. It is decoded only when non-null, and the
                // result may still be null, which leaves the bubble without reply data.
                it.deserializeStringifiedClass<ReplyMessageData>()
            }
            val sendingMessageClientData: SendingMessageClientData? = message.sendMessageClientInfo?.let {
                // This decoded value is used only to supply ownerName for the sender label.
                it.deserializeStringifiedClass<SendingMessageClientData>()
            }
            // This is non-null only when the decoded ownerName has visible characters. Null, empty
            // and whitespace-only names all give null. Later it is passed as senderName only when
            // isChatV2 is true.
            val senderName: TextData? =
                if(sendingMessageClientData?.ownerName.isNullOrBlank().not()) TextData(text = sendingMessageClientData?.ownerName,
                    colorData = ChatColorProvider.getOutgoingUsernameColor()) else null

            // A reply is built only when the decoded reply data has all four of internalMessageId,
            // ownerClientId, ownerId and ownerName. If any one is null, the bubble gets no reply
            // even when reply text or a thumbnail is present.
            val reply: ReplyData? = replyMessageData?.let { replyMsgData ->
                val internalIdOfReplyMsg = replyMsgData.internalMessageId
                val ownerClientId = replyMsgData.ownerClientId
                val ownerId = replyMsgData.ownerId
                val ownerName = replyMsgData.ownerName
                // This is computed before the null check, so isCurrentUser receives the raw,
                // possibly-null ids. It decides both the reply owner type and the separator
                // colors.
                val isCurrentUser = ChatMediaUtils.isCurrentUser(ownerClientId, ownerId)
                // Kotlin smart casts let the non-null ids be passed to ReplyData and OwnerData
                // inside this block.
                if (internalIdOfReplyMsg != null && ownerClientId != null && ownerId != null && ownerName != null) {
                    ReplyData(
                        replyId = internalIdOfReplyMsg,
                        replyOwnerData = OwnerData(
                            ownerType = if(isCurrentUser) OwnerType.SENDER else OwnerType.RECEIVER,
                            clientId = ownerClientId,
                            userId = ownerId,
                            clientName = TextData(
                                text = ownerName,
                                colorData = ChatColorProvider.getReplyUsernameColor(true)
                            ),
                        ),
                        leftLabel = replyMsgData.leftIconCode?.let {
                            // A left label appears only when the reply carries leftIconCode. Its
                            // color always comes from getReplyTextColor(true).
                            IconData(code = it, color = ChatColorProvider.getReplyTextColor(true))
                        },
                        text = TextData(
                            replyMsgData.text,
                            ChatColorProvider.getReplyTextColor(true),
                            null, null, null, null, null, null, null, null, null, null, null,
                            1,
                            2
                        ),
                        thumbnail = replyMsgData.thumbImage?.let { thumbImage ->
                            ImageData(
                                url = thumbImage
                            )
                        },
                        replyBgColor = ChatColorProvider.getReplyBgColor(true),
                        verticalSeparatorColor = ChatColorProvider.getVerticalSeparatorColor(
                            isCurrentUser
                        ),
                        horizontalSeparatorColor = ChatColorProvider.getReplyHorizontalSeparatorColor(
                            isSender = isCurrentUser
                        ),
                    )
                } else {
                    // If any of the four ids is missing, reply is null and every bubble below gets
                    // replyData = null.
                    null
                }
            }
            // Every bubble built in this method uses the FAILED status and this matching icon
            // color.
            val statusIconColor = ChatColorProvider.getStatusIconColor(DeliveryStatus.FAILED)
            // getBubbleBgColor takes precedence when it is non-null. Otherwise the outgoing
            // background color is used.
            val bgColor = ChatColorProvider.getBubbleBgColor() ?: ChatColorProvider.getOutgoingBgColor()
            val borderColor = ChatColorProvider.getOutgoingBorderColor()
            // This is a var because the journey_response_message branch can switch it to
            // ZIA_SENDER. The text branch and the journey bubble read this variable, while the
            // other branches compute their owner type inline.
            var ownerType = OwnerType.SENDER
            // The color is taken from the initial SENDER value. It is not recomputed when the
            // journey branch changes ownerType.
            val usernameColor = ChatColorProvider.getTextColor(ownerType)
            val controlsColor = ChatColorProvider.getOutgoingControlsColor()
            // This is true unless the setting is explicitly false. A missing chatWindowConfig or a
            // null flag leaves blue ticks enabled.
            val isBlueTickEnabled = ChatSdkSettings.chatWindowConfig?.blueTickDisplayEnabled != false
            // This is true only when timestampDisplayEnabled is explicitly false. Bubbles receive
            // isTimestampEnabled = !isTimeStampEnabled && !isChatV2. Tracing it: config null gives
            // false here, so timestamps show unless the template is chat_v2, while an explicit
            // false hides them.
            val isTimeStampEnabled = ChatSdkSettings.chatWindowConfig?.timestampDisplayEnabled == false
            // This is an exact string match against "chat_v2". A null config or any other
            // templateType gives false. The flag controls profile pictures, the sender name and
            // timestamp visibility.
            val isChatV2 = ChatSdkSettings.chatWindowConfig?.templateType == "chat_v2"
            // Only the text_message branch uses this value. The other branches always create
            // IconData(code = "E880") regardless of shouldHideLeftIcon.
            val leftIcon = if (ChatSdkSettings.messageInfoConfig?.shouldHideLeftIcon == true) null
            else IconData (code = "E880")

            // An unrecognised messageType yields null, so that entity is skipped and not counted.
            val data: ChatCollectionData? = when(message.messageType) {

                "text_message" -> {
                    // If decoding fails or returns null, the bubble is still built, with null
                    // text.
                    textMessageQueueData = message.message.deserializeStringifiedClass<TextMessageQueueData>()
                    val associatedParentMessageId = textMessageQueueData?.associatedParentMessageId
                    // This runs before the bubble is built and receives the parent id, which may
                    // be null if decoding gave nothing.
                    clearBottomContainer(associatedParentMessageId)
                    // Every TextData in this method uses the same positional pattern: text, color,
                    // eleven nulls, then 1 and 2. A change to TextData's parameter order would
                    // shift all of them.
                    val text = TextData(
                        textMessageQueueData?.text,
                        usernameColor,
                        null, null, null, null, null, null, null, null, null, null, null,
                        1,
                        2
                    )
                    // This is true when the text has at most 512 characters, and null text counts
                    // as length 0. For example, a 600-character text gives false and an empty one
                    // gives true. All branches use the same ≤ 512 rule on their caption or text.
                    val isToBeTruncated = (textMessageQueueData?.text?.length ?: 0) <= 512

                    // Profile pictures are set only when isChatV2 is true and clientImage is
                    // non-null. sequenceNumber is always null for these locally stored messages.
                    TextBubbleData(
                        uniqueID = message.messageId,
                        sequenceNumber = null,
                        text = text,
                        bgColor = bgColor,
                        isToBeTruncated = isToBeTruncated,
                        replyData = reply,
                        owner = OwnerData(
                            ownerType = ownerType,
                            clientId = message.clientId,
                            userId = message.userId,
                            clientName = TextData(text = message.clientName),
                            clientProfilePic = if (isChatV2 && message.clientImage != null) ImageData(url = message.clientImage) else null
                        ),
                        timestamp = TextData(
                            createReadableTimeString(message.timestamp),
                            ChatSdkSettings.colorConfig?.messaging?.outgoingMessage?.timeLabelColor,
                            null, null, null, null, null, null, null, null, null, null, null,
                            1,
                            2
                        ),
                        timestampInMilliseconds = message.timestamp,
                        deliveryStatus = DeliveryStatus.FAILED,
                        statusIconColor = statusIconColor,
                        leftIcon = leftIcon,
                        borderColor = borderColor,
                        controlColor = controlsColor,
                        isTimestampEnabled = isTimeStampEnabled.not() && isChatV2.not(),
                        isBlueTickEnabled = isBlueTickEnabled,
                        isChatV2 = isChatV2,
                        senderName = if(isChatV2) senderName else null
                    )
                }

                "media_message" -> {
                    // This is assigned inside the branch, so the smart cast after the null check
                    // lets the code below read its fields without ?. operators.
                    mediaMessageQueueData = message.message.deserializeStringifiedClass<MediaMessageQueueData>()
                    if (mediaMessageQueueData == null) {
                        // A media message whose payload cannot be decoded produces no bubble and
                        // is not counted.
                        null
                    } else when(mediaMessageQueueData.contentType) {

                        // Content types are matched against SupportedContentTypes string values.
                        // Any value not listed falls through to the else branch and produces no
                        // bubble.
                        SupportedContentTypes.IMAGE.value -> {
                            // Missing metadata gives an image width and height of 0.
                            val fileMetaData = mediaMessageQueueData.metadata
                            // For images, a null mediaUri makes the whole bubble null, so the
                            // message is skipped. The video, audio and document branches
                            // substitute "" instead.
                            mediaMessageQueueData.mediaUri?.let { mediaUri ->
                                ImageBubbleData(
                                    image = ImageData(
                                        url = mediaUri,
                                        width = fileMetaData?.width ?: 0,
                                        height = fileMetaData?.height ?: 0,
                                        imageId = mediaMessageQueueData.key,
                                    ),
                                    imageNetworkState = ImageNetworkState.TO_BE_UPLOADED,
                                    caption = TextData(
                                        mediaMessageQueueData.caption,
                                        usernameColor,
                                        null, null, null, null, null, null, null, null, null, null, null,
                                        1,
                                        2
                                    ),
                                    bgColor = bgColor,
                                    isToBeTruncated = (mediaMessageQueueData.caption ?: "").length <= 512,
                                    replyData = reply,
                                    uniqueID = message.messageId,
                                    sequenceNumber = null,
                                    owner = OwnerData(
                                        ownerType = if(mediaMessageQueueData.value != null) OwnerType.ZIA_SENDER else OwnerType.SENDER,
                                        clientId = message.clientId,
                                        userId = message.userId,
                                        clientName = TextData(text = message.clientName),
                                        clientProfilePic = if (isChatV2 && message.clientImage != null) ImageData(url = message.clientImage) else null
                                    ),
                                    timestamp = TextData(
                                        createReadableTimeString(message.timestamp),
                                        ChatSdkSettings.colorConfig?.messaging?.outgoingMessage?.timeLabelColor,
                                        null, null, null, null, null, null, null, null, null, null, null,
                                        1,
                                        2
                                    ),
                                    timestampInMilliseconds = message.timestamp,
                                    deliveryStatus = DeliveryStatus.FAILED,
                                    statusIconColor = statusIconColor,
                                    fileMetaData = fileMetaData,
                                    zia = if(mediaMessageQueueData.value.isNullOrEmpty().not())  ZiaBaseMetaData(ttl = 0L, value = mediaMessageQueueData.value, isPrimaryZiaMessage = false, ziaOptionData = "") else null,
                                    leftIcon = IconData(code = "E880"),
                                    localMediaType = LocalMediaType.IMAGE,
                                    borderColor = borderColor,
                                    controlColor = controlsColor,
                                    fileUniqueId = mediaMessageQueueData.key,
                                    isTimestampEnabled = isTimeStampEnabled.not() && isChatV2.not(),
                                    isBlueTickEnabled = isBlueTickEnabled,
                                    isChatV2 = isChatV2,
                                    senderName = if(isChatV2) senderName else null
                                )
                            }
                        }

                        // Video reuses ImageBubbleData with localMediaType VIDEO. It additionally
                        // sets isUploadPending from ttl, which defaults to true when ttl is null.
                        SupportedContentTypes.VIDEO.value -> {
                            // Owner type checks only value != null, but zia metadata requires a
                            // non-empty value. For example, value = "" gives owner ZIA_SENDER with
                            // zia = null. The same split applies in the image, audio and document
                            // branches.
                            val fileMetaData = mediaMessageQueueData.metadata
                            // The bubble starts in ImageNetworkState.TO_BE_UPLOADED, the same as
                            // images. The url falls back to "" when mediaUri is null, so a video
                            // is never dropped for a missing uri.
                            ImageBubbleData(
                                image = ImageData(
                                    url = mediaMessageQueueData.mediaUri ?: "",
                                    width = fileMetaData?.width ?: 0,
                                    height = fileMetaData?.height ?: 0,
                                    imageId = mediaMessageQueueData.key
                                ),
                                imageNetworkState = ImageNetworkState.TO_BE_UPLOADED,
                                caption = TextData(
                                    mediaMessageQueueData.caption,
                                    usernameColor,
                                    null, null, null, null, null, null, null, null, null, null, null,
                                    1,
                                    2
                                ),
                                bgColor = bgColor,
                                isToBeTruncated = (mediaMessageQueueData.caption ?: "").length <= 512,
                                replyData = reply,
                                uniqueID = message.messageId,
                                sequenceNumber = null,
                                owner = OwnerData(
                                    ownerType = if(mediaMessageQueueData.value != null) OwnerType.ZIA_SENDER else OwnerType.SENDER,
                                    clientId = message.clientId,
                                    userId = message.userId,
                                    clientName = TextData(text = message.clientName),
                                    clientProfilePic = if (isChatV2 && message.clientImage != null) ImageData(url = message.clientImage) else null
                                ),
                                timestamp = TextData(
                                    createReadableTimeString(message.timestamp),
                                    ChatSdkSettings.colorConfig?.messaging?.outgoingMessage?.timeLabelColor,
                                    null, null, null, null, null, null, null, null, null, null, null,
                                    1,
                                    2
                                ),
                                timestampInMilliseconds = message.timestamp,
                                deliveryStatus = DeliveryStatus.FAILED,
                                statusIconColor = statusIconColor,
                                fileMetaData = fileMetaData,
                                zia = if(mediaMessageQueueData.value.isNullOrEmpty().not())  ZiaBaseMetaData(ttl = 0L, value = mediaMessageQueueData.value, isPrimaryZiaMessage = false, ziaOptionData = "") else null,
                                leftIcon = IconData(code = "E880"),
                                localMediaType = LocalMediaType.VIDEO,
                                isUploadPending = mediaMessageQueueData.ttl ?: true,
                                borderColor = borderColor,
                                controlColor = controlsColor,
                                fileUniqueId = mediaMessageQueueData.key,
                                isTimestampEnabled = isTimeStampEnabled.not() && isChatV2.not(),
                                isBlueTickEnabled = isBlueTickEnabled,
                                isChatV2 = isChatV2,
                                senderName = if(isChatV2) senderName else null
                            )
                        }

                        // Audio passes metadata through unchanged as fileMetaData and takes its
                        // color from getAudioColor.
                        SupportedContentTypes.AUDIO.value -> {
                            // A null mediaUri becomes an empty audioUri rather than dropping the
                            // bubble.
                            AudioBubbleData(
                                fileMetaData = mediaMessageQueueData.metadata,
                                audioUri = mediaMessageQueueData.mediaUri ?: "",
                                caption = TextData(
                                    mediaMessageQueueData.caption,
                                    usernameColor,
                                    null, null, null, null, null, null, null, null, null, null, null,
                                    1,
                                    2
                                ),
                                bgColor = bgColor,
                                isToBeTruncated = (mediaMessageQueueData.caption
                                    ?: "").length <= 512,
                                replyData = reply,
                                uniqueID = message.messageId,
                                sequenceNumber = null,
                                owner = OwnerData(
                                    ownerType = if(mediaMessageQueueData.value != null) OwnerType.ZIA_SENDER else OwnerType.SENDER,
                                    clientId = message.clientId,
                                    userId = message.userId,
                                    clientName = TextData(text = message.clientName),
                                    clientProfilePic = if (isChatV2 && message.clientImage != null) ImageData(url = message.clientImage) else null
                                ),
                                timestamp = TextData(
                                    createReadableTimeString(message.timestamp),
                                    ChatSdkSettings.colorConfig?.messaging?.outgoingMessage?.timeLabelColor,
                                    null, null, null, null, null, null, null, null, null, null, null,
                                    1,
                                    2
                                ),
                                timestampInMilliseconds = message.timestamp,
                                deliveryStatus = DeliveryStatus.FAILED,
                                statusIconColor = statusIconColor,
                                zia = if(mediaMessageQueueData.value.isNullOrEmpty().not())  ZiaBaseMetaData(ttl = 0L, value = mediaMessageQueueData.value, isPrimaryZiaMessage = false, ziaOptionData = "") else null,
                                leftIcon = IconData(code = "E880"),
                                borderColor = borderColor,
                                controlColor = controlsColor,
                                isTimestampEnabled = isTimeStampEnabled.not() && isChatV2.not(),
                                isBlueTickEnabled = isBlueTickEnabled,
                                isChatV2 = isChatV2,
                                audioColor = ChatColorProvider.getAudioColor(),
                                senderName = if(isChatV2) senderName else null
                            )
                        }

                        // All of these document-like content types share one DocBubbleData
                        // mapping.
                        SupportedContentTypes.PDF.value,
                        SupportedContentTypes.CSV.value,
                        SupportedContentTypes.SPREADSHEET.value,
                        SupportedContentTypes.WORD_DOCUMENT.value,
                        SupportedContentTypes.PRESENTATION.value,
                        SupportedContentTypes.TEXT.value,
                        SupportedContentTypes.DOCUMENT.value -> {
                            // expandIcon comes from pdfConfig only for the PDF type, and from
                            // docConfig for every other listed type. fileName is built from
                            // metadata.display_name and is null text when metadata is missing.
                            DocBubbleData(
                                fileMetaData = mediaMessageQueueData.metadata,
                                fileUri = mediaMessageQueueData.mediaUri ?: "",
                                caption = TextData(
                                    mediaMessageQueueData.caption,
                                    usernameColor,
                                    null, null, null, null, null, null, null, null, null, null, null,
                                    1,
                                    2
                                ),
                                bgColor = bgColor,
                                isToBeTruncated = (mediaMessageQueueData.caption ?: "").length <= 512,
                                replyData = reply,
                                uniqueID = message.messageId,
                                sequenceNumber = null,
                                owner = OwnerData(
                                    ownerType = if(mediaMessageQueueData.value != null) OwnerType.ZIA_SENDER else OwnerType.SENDER,
                                    clientId = message.clientId,
                                    userId = message.userId,
                                    clientName = TextData(text = message.clientName),
                                    clientProfilePic = if (isChatV2 && message.clientImage != null) ImageData(url = message.clientImage) else null
                                ),
                                timestamp = TextData(
                                    createReadableTimeString(message.timestamp),
                                    ChatSdkSettings.colorConfig?.messaging?.outgoingMessage?.timeLabelColor,
                                    null, null, null, null, null, null, null, null, null, null, null,
                                    1,
                                    2
                                ),
                                timestampInMilliseconds = message.timestamp,
                                deliveryStatus = DeliveryStatus.FAILED,
                                statusIconColor = statusIconColor,
                                zia = if(mediaMessageQueueData.value.isNullOrEmpty().not()) ZiaBaseMetaData(ttl = 0L, value = mediaMessageQueueData.value, isPrimaryZiaMessage = false, ziaOptionData = "") else null,
                                leftIcon = IconData(code = "E880"),
                                localMediaId = mediaMessageQueueData.key,
                                borderColor = borderColor,
                                controlColor = controlsColor,
                                isTimestampEnabled = isTimeStampEnabled.not() && isChatV2.not(),
                                isBlueTickEnabled = isBlueTickEnabled,
                                isChatV2 = isChatV2,
                                senderName = if(isChatV2) senderName else null,
                                expandIcon =  if(mediaMessageQueueData.contentType == SupportedContentTypes.PDF.value) ChatSdkSettings.pdfConfig?.bubbleImage else ChatSdkSettings.docConfig?.bubbleImage,
                                fileName = TextData(text = mediaMessageQueueData.metadata?.display_name)
                            )
                        }

                        else -> null
                    }
                }

                "zia_message" -> {
                    // Unlike the other branches, a null decode still yields a bubble here. Its
                    // text is null, and its zia metadata has ttl 0 and isPrimaryZiaMessage false.
                    val ziaMessageQueueData = message.message.deserializeStringifiedClass<ZiaMessageQueueData>()
                    // hideInteractiveOptions is called only for messages flagged as primary. A
                    // null flag is treated as not primary.
                    if(ziaMessageQueueData?.isPrimaryMessage == true) {
                        hideInteractiveOptions(ziaMessageQueueData.value)
                    }
                    // The owner is always ZIA_SENDER with no client name. isChatV2 and senderName
                    // are not passed, so this bubble takes the constructor defaults for them. zia
                    // metadata is always attached, unlike the other branches where it depends on
                    // value.
                    TextBubbleData(
                        text = TextData(
                            ziaMessageQueueData?.messageText,
                            usernameColor,
                            null, null, null, null, null, null, null, null, null, null, null,
                            1,
                            2
                        ),
                        bgColor = bgColor,
                        isToBeTruncated = (ziaMessageQueueData?.messageText?.length ?: 0) <= 512,
                        replyData = reply,
                        uniqueID = message.messageId,
                        sequenceNumber = null,
                        owner = OwnerData(
                            ownerType = OwnerType.ZIA_SENDER,
                            clientId = message.clientId,
                            userId = message.userId,
                            clientName = null
                        ),
                        timestamp = TextData(
                            createReadableTimeString(message.timestamp),
                            ChatSdkSettings.colorConfig?.messaging?.outgoingMessage?.timeLabelColor,
                            null, null, null, null, null, null, null, null, null, null, null,
                            1,
                            2
                        ),
                        timestampInMilliseconds = message.timestamp,
                        deliveryStatus = DeliveryStatus.FAILED,
                        statusIconColor = statusIconColor,
                        leftIcon = IconData(code = "E880"),
                        zia = ZiaBaseMetaData(
                            ttl = ziaMessageQueueData?.ttl ?: 0,
                            value = ziaMessageQueueData?.value,
                            isPrimaryZiaMessage = ziaMessageQueueData?.isPrimaryMessage ?: false,
                            ziaOptionData = ziaMessageQueueData?.ziaOptionData
                        ),
                        borderColor = borderColor,
                        controlColor = controlsColor,
                        isTimestampEnabled = isTimeStampEnabled.not() && isChatV2.not(),
                        isBlueTickEnabled = isBlueTickEnabled
                    )
                }

                "email_message" -> {
                    // A null decode still yields an attachment bubble, with an empty caption and
                    // owner SENDER.
                    val emailMessagesQueueData = message.message.deserializeStringifiedClass<EmailMessagesQueueData>()
                    // The media list is built by the companion helper from the decoded email data.
                    val uriList = mapEmailQueueToMediaItems(emailMessagesQueueData)

                    // Zia metadata is created only when value is non-empty, with ttl defaulting to
                    // 0L. It is passed as zia_v2, while the zia argument is always null.
                    val zia: ZiaBaseMetaData? = emailMessagesQueueData?.let { queueData ->
                        if (queueData.value.isNullOrEmpty().not()) {
                            ZiaBaseMetaData(
                                ttl = queueData.ttl ?: 0L,
                                value = queueData.value,
                                isPrimaryZiaMessage = false,
                                ziaOptionData = ""
                            )
                        } else {
                            null
                        }
                    }
                    // This icon is always supplied, even when zia_v2 is null.
                    val leftZiaIcon = IconData(
                        code = "E880"
                    )
                    // isChatV1 is simply the inverse of the chat_v2 template check. The caption
                    // falls back to "" when the decoded data or its caption is null.
                    AttachmentBubbleData(
                        leftLabel =  null,
                        replyData =  reply,
                        owner = OwnerData(
                            ownerType = if(emailMessagesQueueData?.value != null) OwnerType.ZIA_SENDER else OwnerType.SENDER,
                            clientId = message.clientId,
                            userId = message.userId,
                            clientName = TextData(text = message.clientName),
                            clientProfilePic = if (isChatV2 && message.clientImage != null) ImageData(url = message.clientImage) else null
                        ),
                        uniqueID =  message.messageId,
                        sequenceNumber =  null,
                        uriList =  uriList,
                        isChatV1 = isChatV2.not(),
                        isToBeTruncated = (emailMessagesQueueData?.caption?:"").length <= 512,
                        caption =  TextData(
                            emailMessagesQueueData?.caption?:"",
                            usernameColor,
                            null, null, null, null, null, null, null, null, null, null, null,
                            1,
                            2
                        ),
                        deliveryStatus = DeliveryStatus.FAILED,
                        statusIconColor = statusIconColor,
                        zia = null,
                        timestamp =  TextData(
                            createReadableTimeString(message.timestamp),
                            ChatSdkSettings.colorConfig?.messaging?.outgoingMessage?.timeLabelColor,
                            null, null, null, null, null, null, null, null, null, null, null,
                            1,
                            2
                        ),
                        timestampInMilliseconds =  message.timestamp,
                        bgColor =  bgColor,
                        borderColor =  borderColor,
                        controlColor =  controlsColor,
                        isTimestampEnabled = isTimeStampEnabled.not() && isChatV2.not(),
                        isBlueTickEnabled = isBlueTickEnabled,
                        zia_v2 = zia,
                        leftZiaIcon = leftZiaIcon,
                        isChatV2 = isChatV2,
                        senderName = if(isChatV2) senderName else null
                    )
                }

                "journey_response_message" -> {
                    // A non-null associatedParentMessageId switches this message's owner type to
                    // ZIA_SENDER.
                    val journeyResponseMessageQueueData = message.message.deserializeStringifiedClass<JourneyResponseMessageQueueData>()
                    if(journeyResponseMessageQueueData?.associatedParentMessageId != null) {
                        // This also changes the shared ownerType variable, but only for the rest
                        // of this iteration, since the variable is recreated for each message.
                        ownerType = OwnerType.ZIA_SENDER
                    }
                    // The single formData snippet is wrapped in a one-element mutable list so it
                    // can go through the shared snippet mapper. A null formData passes null
                    // instead.
                    val formData = journeyResponseMessageQueueData?.formData
                    val snippetData = formData?.let { mutableListOf<ChatSnippetResponseData>(it) }
                    // This maps with default spacing and a default snippet count of 10, and passes
                    // null as the second argument.
                    val mappedFormData = SnippetDataMapper.mapSnippetsWithDefaults(snippetData, null, defaultUiSpacingConfig = true, defaultSnippetCount = 10)

                    // An empty mapping, for example when formData was null, drops the message, so
                    // nothing is rendered or counted.
                    if(mappedFormData.isEmpty()) {
                        null
                    } else {
                        // zia.value carries associatedParentMessageId. The raw formData is kept
                        // next to its mapped form, together with the API action and payload args,
                        // and bubble spacing and border come from formData.bubbleConfig.
                        JourneyResponseMessageBubbleData(
                            submitLeftIcon = IconData(code = "E880"),
                            leftLabel = null,
                            replyData = reply,
                            zia = ZiaBaseMetaData(
                                ttl = 0L,
                                value = journeyResponseMessageQueueData?.associatedParentMessageId,
                                isPrimaryZiaMessage = false,
                                ziaOptionData = ""
                            ),
                            uniqueID =  message.messageId,
                            sequenceNumber = null,
                            owner = OwnerData(
                                ownerType = ownerType,
                                clientId = message.clientId,
                                userId = message.userId,
                                clientName = TextData(text = message.clientName),
                                clientProfilePic = if (isChatV2 && message.clientImage != null) ImageData(url = message.clientImage) else null
                            ),
                            deliveryStatus = DeliveryStatus.FAILED,
                            statusIconColor = statusIconColor,
                            timestamp = TextData(
                                createReadableTimeString(message.timestamp),
                                ChatSdkSettings.colorConfig?.messaging?.outgoingMessage?.timeLabelColor,
                                null, null, null, null, null, null, null, null, null, null, null,
                                1,
                                2
                            ),
                            timestampInMilliseconds = message.timestamp,
                            mappedFormData = mappedFormData,
                            rawFormData = formData,
                            actionApiCall = journeyResponseMessageQueueData?.apiCallActionData,
                            payloadArgs = journeyResponseMessageQueueData?.payloadArgs,
                            baseChatSnippetBubbleConfig = BaseChatSnippetBubbleConfig(
                                formData?.bubbleConfig?.spacingConfig,
                                formData?.bubbleConfig?.border
                            ),
                            bgColor = bgColor,
                            borderColor = borderColor,
                            isTimestampEnabled = isTimeStampEnabled.not() && isChatV2.not(),
                            isBlueTickEnabled = isBlueTickEnabled,
                            isChatV2 = isChatV2,
                        )
                    }
                }

                "location" -> {
                    // A null decode still yields a location bubble, with an empty image url, null
                    // coordinates and owner SENDER.
                    val locationQueueData = message.message.deserializeStringifiedClass<LocationMessageQueueData>()
                    // The LOCATION network state, together with actionLatitude and
                    // actionLongitude, sets this apart from a media image bubble. zia metadata is
                    // attached only when value is non-empty, with ttl defaulting to 0.
                    ImageBubbleData(
                        image = ImageData(
                            url = locationQueueData?.imageUrl ?: ""
                        ),
                        imageNetworkState = ImageNetworkState.LOCATION,
                        actionLatitude = locationQueueData?.latitude,
                        actionLongitude = locationQueueData?.longitude,
                        caption = TextData(
                            locationQueueData?.caption,
                            usernameColor,
                            null, null, null, null, null, null, null, null, null, null, null,
                            1,
                            2
                        ),
                        bgColor = bgColor,
                        isToBeTruncated = (locationQueueData?.caption ?: "").length <= 512,
                        replyData = reply,
                        uniqueID = message.messageId,
                        sequenceNumber = null,
                        owner = OwnerData(
                            ownerType = if(locationQueueData?.value != null) OwnerType.ZIA_SENDER else OwnerType.SENDER,
                            clientId = message.clientId,
                            userId = message.userId,
                            clientName = TextData(text = message.clientName),
                            clientProfilePic = if (isChatV2 && message.clientImage != null) ImageData(url = message.clientImage) else null
                        ),
                        timestamp = TextData(
                            createReadableTimeString(message.timestamp),
                            ChatSdkSettings.colorConfig?.messaging?.outgoingMessage?.timeLabelColor,
                            null, null, null, null, null, null, null, null, null, null, null,
                            1,
                            2
                        ),
                        timestampInMilliseconds = message.timestamp,
                        deliveryStatus = DeliveryStatus.FAILED,
                        statusIconColor = statusIconColor,
                        zia = if(locationQueueData?.value.isNullOrEmpty().not())  ZiaBaseMetaData(value = locationQueueData?.value, ttl = locationQueueData?.ttl ?: 0, isPrimaryZiaMessage = false, ziaOptionData = "") else null,
                        leftIcon = IconData(code = "E880"),
                        localMediaType = LocalMediaType.IMAGE,
                        borderColor = borderColor,
                        controlColor = controlsColor,
                        isTimestampEnabled = isTimeStampEnabled.not() && isChatV2.not(),
                        isBlueTickEnabled = isBlueTickEnabled,
                        isChatV2 = isChatV2,
                        senderName = if(isChatV2) senderName else null
                    )
                }

                else -> null
            }
            // Only non-null bubbles are wrapped and offered to chatRepo. Null results from any
            // branch are silently skipped.
            if (data != null) {
                val item = MessageSectionItem(
                    data = data
                )
                // The count rises only when addRenderingItem returns a non-null value. Items it
                // returns null for are not counted.
                if(chatRepo.addRenderingItem(item = item) != null){
                    messageSentCount++
                }
            }
        }

        // The list comes from buildChatListItems after the loop, so it is produced once per call
        // and not once per message.
        return Pair(messageSentCount,this.buildChatListItems())
    }

    /**
     * The zia_message branch calls this with the primary message's value, which may be null.
     */
    fun hideInteractiveOptions(messageText: String?) {}

    /**
     * The text_message branch calls this with the decoded associatedParentMessageId before it
     * builds the text bubble.
     */
    private fun clearBottomContainer(associatedParentMessageId: String?) {}

    /**
     * Each call returns a new ArrayList, so callers never share one list instance between calls.
     */
    private fun buildChatListItems(): ArrayList<UniversalRvData> {
        val fullList = ArrayList<UniversalRvData>()
        return fullList
    }

    companion object {
        @JvmStatic
        fun mapEmailQueueToMediaItems(emailMessagesQueueData: EmailMessagesQueueData?): ArrayList<MediaItem> {
            // The result is a new ArrayList, used directly as the AttachmentBubbleData uriList.
            return ArrayList()
        }
    }
}
