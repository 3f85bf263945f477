/*
 * Builds the short quoted preview shown when a chat message replies to another message, then
 * flattens that preview into plain fields. createReplyData takes its colours from
 * ChatColorProvider, relabels the quoted owner, and branches on the concrete bubble type to choose
 * the preview text, the left icon and an optional thumbnail. Every branch returns the same
 * ReplyData shape, with markdown text capped at two lines. Bubble types it does not handle are
 * logged and yield null. toReplyMessageData copies the id, text, thumbnail url, icon code and
 * sender fields out of a ReplyData. Both functions sit in the companion object, so neither can
 * read the repo the class is built with.
 *
 * Turns the repository's message sections into the flat, mixed-type item list the chat window
 * renders, and converts network responses into UI data for outgoing bubbles, queued email media
 * and Zia cards. buildChatListItems sorts chatRepo.messageStore.list in place, then walks each
 * section to emit an optional day header, each message's collection data and its snippets. A final
 * pass sets the lastMessageInCollection and lastMessageInWindow flags on the bubble objects
 * themselves, so the flags also change the objects held in the store. buildSingleItemList reads
 * the same store to decide whether one newly added message needs its own day header. Its companion
 * functions are stateless apart from reading ChatConfig and the chat core init interface.
 *
 * Turns stored failed outgoing messages into chat bubble models so they can be shown again with a
 * failed status. For each FailedMessageEntity, buildFailedMessageItems decodes its stringified
 * fields (reply, sender info, payload) with deserializeStringifiedClass. It then picks a bubble
 * type from messageType, and for media messages also from the content type, and marks every bubble
 * DeliveryStatus.FAILED. Each non-null bubble is wrapped in a MessageSectionItem and passed to
 * chatRepo. The method returns how many items chatRepo accepted, paired with the list from
 * buildChatListItems. Colors and display flags are read from ChatColorProvider and ChatSdkSettings
 * again for every message.
 *
 * Turns one server MessageBody into the MessageSectionItem the chat window renders, picking the
 * bubble model from the runtime class of the decoded content. One method does all of it. It first
 * rejects messages that lack sender ids, message id or timestamp. It then works out the shared
 * values once (owner, delivery status, seen flag, reply preview, colours, display flags, extension
 * data) and hands them to whichever branch matches. Reply previews come from calling the same
 * method on the parent message. Content that matches no branch, and bot payloads that fail their
 * checks, is logged and mapped to null.
 *
 * Records per-message journey node content in the repo's message store and changes bubble data of
 * stored messages in place. cacheJourneyContent branches on the decoded payload type and writes
 * into messageStore.dynamicNodeContents, keyed by internal message id. The other two methods look
 * up a message by internal id and change fields on its bubble data. The maps and bubble objects
 * live in chatRepo, so every change here is seen by any code that reads that store.
 */
package com.zomato.chatsdk.chatsdk

import android.os.Build
import android.text.Html
import android.text.Spanned
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.network.request.SupportedContentTypes
import com.zomato.chatsdk.chatcorekit.network.response.AudioMessageData
import com.zomato.chatsdk.chatcorekit.network.response.CallMessageResponse
import com.zomato.chatsdk.chatcorekit.network.response.ChatSnippetResponseData
import com.zomato.chatsdk.chatcorekit.network.response.DataMessageResponse
import com.zomato.chatsdk.chatcorekit.network.response.DocumentMessageData
import com.zomato.chatsdk.chatcorekit.network.response.DynamicNodeContent
import com.zomato.chatsdk.chatcorekit.network.response.EmailMessageData
import com.zomato.chatsdk.chatcorekit.network.response.EventUser
import com.zomato.chatsdk.chatcorekit.network.response.ImageMessageData
import com.zomato.chatsdk.chatcorekit.network.response.InteractiveJourneyMessageResponse
import com.zomato.chatsdk.chatcorekit.network.response.LocationMessageData
import com.zomato.chatsdk.chatcorekit.network.response.MessageBody
import com.zomato.chatsdk.chatcorekit.network.response.MessageExtensionData
import com.zomato.chatsdk.chatcorekit.network.response.SeparatorMessageData
import com.zomato.chatsdk.chatcorekit.network.response.SnippetMessageResponse
import com.zomato.chatsdk.chatcorekit.network.response.StepperActionContent
import com.zomato.chatsdk.chatcorekit.network.response.SystemMessageTextData
import com.zomato.chatsdk.chatcorekit.network.response.TextMessageData
import com.zomato.chatsdk.chatcorekit.network.response.UnSupportedBubbleType
import com.zomato.chatsdk.chatcorekit.network.response.VideoMessageData
import com.zomato.chatsdk.chatcorekit.network.response.ZiaBotCardResponse
import com.zomato.chatsdk.chatcorekit.network.response.ZiaBotCardSegmentContentResponse
import com.zomato.chatsdk.chatcorekit.network.response.ZiaBotCardSegmentResponse
import com.zomato.chatsdk.chatcorekit.network.response.ZiaBotQuestionResponse
import com.zomato.chatsdk.chatcorekit.network.response.ZiaViewContentDataOptions
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.chatcorekit.utils.deserializeStringifiedClass
import com.zomato.chatsdk.chatuikit.chatwindow.MessageSectionItem
import com.zomato.chatsdk.chatuikit.data.AttachmentBubbleData
import com.zomato.chatsdk.chatuikit.data.AudioBubbleData
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.chatuikit.data.BaseChatSnippetBubbleConfig
import com.zomato.chatsdk.chatuikit.data.BaseReactionData
import com.zomato.chatsdk.chatuikit.data.BubbleBottomContainerData
import com.zomato.chatsdk.chatuikit.data.CallMessageBubbleData
import com.zomato.chatsdk.chatuikit.data.ChatCollectionData
import com.zomato.chatsdk.chatuikit.data.ChatMessageExtensionData
import com.zomato.chatsdk.chatuikit.data.ChatSectionHeaderData
import com.zomato.chatsdk.chatuikit.data.DataMessageBubbleContent
import com.zomato.chatsdk.chatuikit.data.DocBubbleData
import com.zomato.chatsdk.chatuikit.data.ImageBubbleData
import com.zomato.chatsdk.chatuikit.data.ImageNetworkState
import com.zomato.chatsdk.chatuikit.data.JourneyMessageBubbleData
import com.zomato.chatsdk.chatuikit.data.JourneyResponseMessageBubbleData
import com.zomato.chatsdk.chatuikit.data.LocalMediaType
import com.zomato.chatsdk.chatuikit.data.MediaMetaData
import com.zomato.chatsdk.chatuikit.data.OwnerData
import com.zomato.chatsdk.chatuikit.data.OwnerType
import com.zomato.chatsdk.chatuikit.data.ReplyData
import com.zomato.chatsdk.chatuikit.data.SeparatorMessageType1Data
import com.zomato.chatsdk.chatuikit.data.SnippetMessageData
import com.zomato.chatsdk.chatuikit.data.SystemMessageType1Data
import com.zomato.chatsdk.chatuikit.data.TextBubbleData
import com.zomato.chatsdk.chatuikit.data.WebViewBubbleData
import com.zomato.chatsdk.chatuikit.data.ZiaBaseChatBubbleData
import com.zomato.chatsdk.chatuikit.data.ZiaBaseMetaData
import com.zomato.chatsdk.chatuikit.data.ZiaCardItem
import com.zomato.chatsdk.chatuikit.data.ZiaCardItemContent
import com.zomato.chatsdk.chatuikit.data.ZiaCardNonInteractiveType
import com.zomato.chatsdk.chatuikit.data.ZiaGenericInteractiveChildType
import com.zomato.chatsdk.chatuikit.data.ZiaImageChatBubbleData
import com.zomato.chatsdk.chatuikit.data.ZiaInteractiveChildContent
import com.zomato.chatsdk.chatuikit.data.ZiaInteractiveChildData
import com.zomato.chatsdk.chatuikit.data.ZiaInteractiveChildOptions
import com.zomato.chatsdk.chatuikit.data.ZiaInteractiveChildTypes
import com.zomato.chatsdk.chatuikit.data.ZiaLabelText
import com.zomato.chatsdk.chatuikit.data.ZiaNormalInteractiveType
import com.zomato.chatsdk.chatuikit.data.ZiaRadioInteractiveChildType
import com.zomato.chatsdk.chatuikit.data.ZiaStepperInteractiveType
import com.zomato.chatsdk.chatuikit.data.ZiaTextBoxInteractiveType
import com.zomato.chatsdk.chatuikit.helpers.DeliveryStatus
import com.zomato.chatsdk.chatuikit.helpers.MediaType
import com.zomato.chatsdk.chatuikit.helpers.createReadableTimeString
import com.zomato.chatsdk.chatuikit.helpers.getDateInString
import com.zomato.chatsdk.chatuikit.helpers.getDateTimeInString
import com.zomato.chatsdk.chatuikit.helpers.getStartOfDayInMilliSec
import com.zomato.chatsdk.chatuikit.helpers.getTimeString
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.molecules.data.ChatGenericMediaData
import com.zomato.chatsdk.chatuikit.snippets.data.ChatTextSnippetType3Data
import com.zomato.chatsdk.init.ChatSdk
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
import com.zomato.chatsdk.utils.helpers.HtmlImageException
import com.zomato.chatsdk.utils.helpers.HtmlTagException
import com.zomato.ui.atomiclib.data.AlertData
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.action.ActionItemData
import com.zomato.ui.atomiclib.data.action.ApiCallActionData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.config.LayoutConfigData
import com.zomato.ui.atomiclib.data.config.SpacingConfigData
import com.zomato.ui.atomiclib.data.image.Border
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.utils.dpToPX
import com.zomato.ui.atomiclib.utils.getSafely
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import com.zomato.ui.lib.snippets.SnippetResponseData
import java.util.Date
import java.util.Locale

// Converts bubble data into reply data and reply data into reply message data.
// Caches journey content for messages, hides interactive options and clears
// the bottom container of a message.
/**
 * Instance methods read and mutate chatRepo.messageStore, so callers share its section list and
 * bubble objects with this mapper.
 * Holds no state of its own besides the repository it is given. toMessageSectionItem uses chatRepo
 * only when a snippet message is mapped, to register its snippets for expand and collapse handling.
 * So mapping such a message changes that repository, even when it is mapped only as the parent of
 * a reply.
 */
class ChatDataMapper(
    val chatRepo: ChatSDKMainActivityRepo,
) {
    /**
     * Output order is section header, then each message's collection data followed by its
     * snippets, then the next section; the returned list is new but its items are the store's
     * objects.
     */
    fun buildChatListItems(): ArrayList<UniversalRvData> {
        // sort the list
        chatRepo.messageStore.list.sort()

        // Holds headers, bubbles and snippets together, which is why the element type is their
        // common UniversalRvData.
        val rvItems = ArrayList<UniversalRvData>()
        // Runs after the in-place sort, so sections are visited in their sorted order and index 0
        // is the earliest section by that ordering.
        chatRepo.messageStore.list.forEachIndexed { index, it ->
            // header item
            if (ChatConfig.chatWindowConfig?.shouldDisplayDaySectionHeader != false) {
                // The header date comes from the section's baseTimeStamp, and isFirst is true only
                // for the first section.
                rvItems.add(
                    ChatSectionHeaderData(
                        sectionHeaderDate = getDateInString(it.baseTimeStamp),
                        isFirst = index == 0
                    )
                )
            }

            // mapping to ui items
            it.messageList.forEach {
                // Snippets are appended right after their own message; a message with null
                // snippets adds only its collection data.
                rvItems.add(it.chatCollectionData)
                it.snippets?.let { snippets ->
                    rvItems.addAll(snippets)
                }
            }
        }

        // a bubble ends its collection when the next item is not a bubble of the same owner
        rvItems.forEachIndexed { index, item ->
            if (item is BaseBubbleData) {
                (item as? BaseBubbleData)?.apply {
                    // A bubble ends its collection unless the very next item is a bubble with an
                    // equal owner. Example: [header, A(sender), B(sender), C(receiver)] gives A
                    // false, B true (next owner differs) and C true (last item). Any non-bubble
                    // item in between, such as a snippet, also ends the collection.
                    lastMessageInCollection = !(rvItems.getSafely(index + 1) is BaseBubbleData &&
                            (rvItems.getSafely(index + 1) as? BaseBubbleData)?.owner == (item as? BaseBubbleData)?.owner &&
                            index != rvItems.size - 1)
                }
                (item as? BaseBubbleData)?.lastMessageInWindow = index == rvItems.size - 1
            }
        }

        return rvItems
    }

    /**
     * Builds the items for appending one message to an already rendered list, adding a day header
     * only when the message is the sole member of its section.
     */
    fun buildSingleItemList(uiData: MessageSectionItem): ArrayList<Any> {
        val itemsList = ArrayList<Any>()
        // A null section makes the size check below false, so no header is added.
        val section = chatRepo.messageStore.getSectionForItem(uiData)

        // A section with exactly one message means this message opened a new day section. The
        // header date is the start of the day of the message's own timestamp rather than the
        // section's base timestamp.
        if (section?.messageList?.size == 1 && ChatConfig.chatWindowConfig?.shouldDisplayDaySectionHeader != false) {
            itemsList.add(
                ChatSectionHeaderData(
                    sectionHeaderDate =
                    getDateInString(
                        Date(uiData.chatCollectionData.timestamp).getStartOfDayInMilliSec()
                    ),
                    isFirst = chatRepo.messageStore.list.size == 1
                )
            )
        }

        // The message is assumed to be appended at the end, so both flags are forced true. Flags
        // on bubbles already in the list are not recalculated here.
        uiData.chatCollectionData.lastMessageInWindow = true
        uiData.chatCollectionData.lastMessageInCollection = true
        itemsList.add(uiData.chatCollectionData)
        uiData.snippets?.let {
            itemsList.addAll(it)
        }

        return itemsList
    }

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
                            isOutgoing = isCurrentUser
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
                                processed = mediaMessageQueueData.processed ?: true,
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
                        // color from the outgoing controls color.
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
                                audioColor = ChatColorProvider.getOutgoingControlsColor(),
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
                    val mappedFormData = SnippetDataMapper.mapSnippetsWithDefaults(snippetData, null)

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
     * Returns null in three ways. It returns null silently when senderClientId, senderId,
     * messageId or timestamp is missing. It returns null after logging when the content class has
     * no branch, or when a bot card or question fails its checks. It also returns null without
     * logging when a journey message has no header or a chat snippet maps to nothing. Every
     * non-null result carries messageId, timeStampLong and an owner built from the same sender
     * fields.
     */
    fun toMessageSectionItem(messageBody: MessageBody): MessageSectionItem? {
        // Makes the members of ChatCoreResourceUtils the implicit receiver for the whole mapping,
        // so the unqualified helper and extension calls below can resolve against it.
        with(ChatCoreResourceUtils) {
            val senderInfo = messageBody.senderInfo
            // Computed before the null checks, from client id and sender id values that may still
            // be null. It decides the owner side, delivery status, seen flag, username colours and
            // the side passed when the parent's reply preview is built.
            val isSelfMessage = NavigationHelper.isCurrentUser(
                senderInfo?.senderClientId,
                senderInfo?.senderId
            )

            // All four fields are required. If any is null the block is skipped and the method
            // ends at the final return null with nothing logged, and the !! assertions on these
            // fields further down depend on this check.
            if (senderInfo?.senderClientId != null
                && senderInfo.senderId != null
                && messageBody.messageId != null
                && messageBody.timestamp != null
            ) {
                // Converted once and reused for the owner-based time text, the readable time
                // strings built by some branches, and every bubble's timeStampLong.
                val timeStampLong = messageBody.timestamp!!.toLong()
                // The id stored first on OwnerData is the client id; the plain sender id is passed
                // next to it as a separate argument.
                val senderId = senderInfo.senderClientId!!
                val messageId = messageBody.messageId!!

                // SENDER marks the current user's own messages and RECEIVER everything else. This
                // side then selects the colours, time text and audio colours below.
                val ownerType = if (isSelfMessage) {
                    OwnerType.SENDER
                } else {
                    OwnerType.RECEIVER
                }
                // The owner name depends on the side. An own message shows the sender's headerText
                // only when it is non-empty, in the outgoing username colour, and otherwise has no
                // name. An incoming message always gets senderName in the incoming colour, even
                // when senderName is null. The object is created fresh on each call, and several
                // branches later overwrite its name when the chat_v2 template is active, so those
                // changes affect only this item.
                val ownerData = OwnerData(
                    ownerType, senderId, senderInfo.senderId!!, senderInfo.senderInfoId,
                    senderInfo.senderImage,
                    if (isSelfMessage) {
                        // takeIf drops an empty header text, so an empty string yields a null
                        // owner name rather than a blank label.
                        senderInfo.headerText?.text?.takeIf { it.isNotEmpty() }?.let {
                            TextData(
                                it,
                                color = ChatColorProvider.getOutgoingUsernameColor()
                            )
                        }
                    } else {
                        TextData(text = senderInfo.senderName, color =
                        ChatColorProvider.getIncomingUsernameColor())
                    },
                    designation = senderInfo.designation
                )

                // Only own messages carry a delivery status; incoming ones get null. Examples: a
                // null status with isReadByAll true gives READ, and a null status with isReadByAll
                // false or null gives DELIVERED. "read" gives READ, "awaiting" gives FAILED, and
                // any other string, such as "sent", gives DELIVERED.
                val deliveryStatus: DeliveryStatus? = if (isSelfMessage) {
                    when (messageBody.deliveryStatus) {
                        null -> if (messageBody.isReadByAll == true) {
                            DeliveryStatus.READ
                        } else {
                            DeliveryStatus.DELIVERED
                        }
                        "read" -> DeliveryStatus.READ
                        "awaiting" -> DeliveryStatus.FAILED
                        else -> DeliveryStatus.DELIVERED
                    }
                } else {
                    null
                }

                // The colour provider is called even when the status is null, so incoming messages
                // get whatever it returns for the null case.
                val iconColorData = ChatColorProvider.getStatusIconColor(deliveryStatus)
                // Seen is filled only for incoming messages; own messages get null. When events is
                // missing, the read-user check receives null instead of being skipped, so its own
                // null handling decides the result.
                val hasSeen =
                    if (isSelfMessage) null else containsCurrentUser(messageBody.events?.readUsers)
                // Stays null unless the parent message maps to a non-null item whose bubble data
                // is a BaseBubbleData. A parent missing ids or timestamp, or of an unmapped type,
                // leaves the reply preview out without failing this message.
                var replyData: ReplyData? = null
                messageBody.parentMessage?.let {
                    // Recursive call: the parent goes through the full mapping, including its own
                    // parent, the decode-failure logging and any snippet registration. A chain of
                    // replies therefore costs one full mapping per level.
                    val parentMessageData = toMessageSectionItem(it)
                    val baseBubbleData = parentMessageData?.chatCollectionData as? BaseBubbleData

                    // createReplyData is given this message's isSelfMessage, not the parent's
                    // side.
                    baseBubbleData?.let { data ->
                        replyData = createReplyData(data, isSelfMessage)
                    }
                }

                // Time text depends on the owner side. The journey-response and data-message
                // branches do not use it and build their own readable time string instead.
                val timeText =
                    ChatUiMappers.createTimeText(ownerType, timeStampLong)
                // Background precedence: a server-provided bubble colour wins. Otherwise incoming
                // bubbles use the configured incoming colour, which may itself be null, and own
                // bubbles use the provider's outgoing colour.
                val bgColor = messageBody.bubbleProperties?.backgroundColor ?:
                    if (ownerType == OwnerType.RECEIVER)
                        ChatConfig.colorConfig?.messaging?.incomingMessage?.bgColor
                    else
                        ChatColorProvider.getOutgoingBgColor()
                // Border follows the same override rule: the server value first, then the
                // provider's colour for this owner side.
                val borderColor = messageBody.bubbleProperties?.borderColor ?: ChatColorProvider
                    .getBorderColor(ownerType)
                val textColor = ChatColorProvider.getTextColor(ownerType)
                val linkColor = ChatColorProvider
                    .getLinkAttributesColor(ownerType)

                // Wraps the server reaction icons as given; a missing reactionIconData passes null
                // through.
                val reactionBaseData = BaseReactionData(
                    messageBody
                        .reactionIconData?.reactionIcons
                )
                // Defaults to showing blue ticks when the chat window config or its flag is
                // absent; only an explicit false turns them off.
                val showBlueTick = ChatConfig.getChatWindowConfig()?.blueTickDisplayEnabled != false
                // True only for an explicit false in config. Bubbles receive !hideTimeAndStatus &&
                // !isChatV2. So a missing config on the default template yields true, any chat_v2
                // template yields false, and an explicit false yields false.
                val hideTimeAndStatus =
                    ChatConfig.getChatWindowConfig()?.timestampDisplayEnabled == false
                // Exact string match, so any other or missing templateType counts as the default
                // layout. Several branches add sender names and header labels only when this is
                // true.
                val isChatV2 = ChatConfig.getChatWindowConfig()?.templateType == "chat_v2"
                // Computed once and attached to most bubble types; the system, separator,
                // snippet-message and data bubbles are built without it.
                val messageExtensionData = toExtensionData(messageBody.messageExtensionData)
                // Dispatches on the runtime class of the decoded content. Each branch either
                // returns or falls out of the when to the logging below; bot cards and questions
                // that fail their checks fall out this way. A class not listed here, and null
                // content, also fall out to the logging.
                when (val messageContent = messageBody.content?.data) {
                    is TextMessageData -> {
                        // Text bubbles allow one to two display lines. isShortMessage below is
                        // worked out separately from the raw length.
                        val textData = TextData(
                            text = messageContent.content,
                            color = textColor,
                            minLines = 1,
                            maxLines = 2
                        )
                        // At most 512 characters counts as short: 512 gives true, 513 gives false,
                        // and null content counts as length 0 and so as short.
                        var isShortMessage = (messageContent.content?.length ?: 0) <= 512
                        // On chat_v2 the owner name becomes senderName for both sides. This
                        // overwrites the headerText name chosen earlier for own messages, and
                        // headerText moves to headerLabel instead.
                        if (isChatV2) {
                            ownerData.ownerName = TextData(
                                messageBody.senderInfo?.senderName,
                                if (isSelfMessage) ChatColorProvider.getOutgoingUsernameColor()
                                else ChatColorProvider.getIncomingUsernameColor()
                            )
                            ownerData.ownerPicture = ownerData.ownerPicture
                        }
                        // The bottom container here is built by ChatUiMappers, while the email,
                        // location and call branches fill in button defaults inline. headerLabel
                        // is set only on chat_v2, matching the name replacement above.
                        return MessageSectionItem(
                            chatCollectionData = TextBubbleData(
                                text = textData,
                                linkAttributesColorData = linkColor,
                                isShortMessage = isShortMessage,
                                messageId = messageId,
                                internalMessageId = messageBody.internalMessageId,
                                timeString = timeText,
                                timeStampLong = timeStampLong,
                                owner = ownerData,
                                replyData = replyData,
                                deliveryStatus = deliveryStatus,
                                iconColorData = iconColorData,
                                reactionBaseData = reactionBaseData,
                                seen = hasSeen,
                                leftIcon = messageBody.bubbleProperties?.leftIcon,
                                leftIconPopUp = messageBody.leftIconPopUp,
                                bottomContainer = ChatUiMappers.createBubbleBottomContainerData(messageBody.bottomContainer),
                                backgroundColor = bgColor,
                                borderColor = borderColor,
                                hideTimeAndStatus = !hideTimeAndStatus && !isChatV2,
                                showBlueTick = showBlueTick,
                                isChatV2 = isChatV2,
                                headerLabel = if ((isChatV2)) senderInfo.headerText else null,
                                messageExtensionData = messageExtensionData
                            )
                        )
                    }
                    is ImageMessageData -> {
                        // A missing URL becomes an empty string. Width, height and the media key
                        // pass through unchanged, and the key is reused as the bubble's mediaId.
                        val imageData = ImageData(
                            url = messageContent.url ?: "",
                            width = messageContent.width,
                            height = messageContent.height,
                            mediaId = messageContent.key
                        )

                        // Captions use the same one-to-two line limits as text; a null caption
                        // still yields a TextData, with null text.
                        val captionTextData = TextData(
                            text = messageContent.caption,
                            color = textColor,
                            minLines = 1,
                            maxLines = 2
                        )
                        // Same chat_v2 name replacement as the text branch, so the owner name and
                        // header label follow one rule across bubble types.
                        if (isChatV2) {
                            ownerData.ownerName = TextData(
                                messageBody.senderInfo?.senderName,
                                if (isSelfMessage) ChatColorProvider.getOutgoingUsernameColor()
                                else ChatColorProvider.getIncomingUsernameColor()
                            )
                            ownerData.ownerPicture = ownerData.ownerPicture
                        }


                        // Read from config while mapping, so the bubble keeps the setting in force
                        // when the message was mapped.
                        val shouldDownloadImage = ChatConfig.isImageAutoDownloadEnabled()
                        // Images always start in TO_BE_DOWNLOADED with no metadata, and the
                        // 512-character short test is applied to the caption.
                        return MessageSectionItem(
                            chatCollectionData = ImageBubbleData(
                                imageData = imageData,
                                imageNetworkState = ImageNetworkState.TO_BE_DOWNLOADED,
                                shouldDownloadImage = shouldDownloadImage,
                                captionTextData = captionTextData,
                                linkAttributesColorData = linkColor,
                                isShortMessage =
                                ((messageContent.caption ?: "").length <= 512),
                                messageId = messageBody.messageId!!,
                                internalMessageId = messageBody.internalMessageId,
                                timeString = timeText,
                                timeStampLong = timeStampLong,
                                owner = ownerData,
                                replyData = replyData,
                                deliveryStatus = deliveryStatus,
                                iconColorData = iconColorData,
                                reactionBaseData = reactionBaseData,
                                metaData = null,
                                seen = hasSeen,
                                leftIcon = messageBody.bubbleProperties?.leftIcon,
                                leftIconPopUp = messageBody.leftIconPopUp,
                                bottomContainer = ChatUiMappers.createBubbleBottomContainerData(messageBody.bottomContainer),
                                backgroundColor = bgColor,
                                mediaId = messageContent.key,
                                localMediaType = LocalMediaType.IMAGE,
                                hideTimeAndStatus = !hideTimeAndStatus && !isChatV2,
                                borderColor = borderColor,
                                showBlueTick = showBlueTick,
                                isChatV2 = isChatV2,
                                headerLabel = if ((isChatV2)) senderInfo.headerText else null,
                                messageExtensionData = messageExtensionData
                            )
                        )
                    }
                    is EmailMessageData -> {
                        // Attachments are collected into a fresh list, which stays empty when
                        // items is null.
                        val mediaData = ArrayList<ChatGenericMediaData>()

                        with(messageContent) {
                            items?.forEach {
                                // The server type is upper-cased with the root locale before
                                // matching. "pdf" maps to PDF, an unknown value such as
                                // "zip" maps to DOCUMENT, and a null type also ends in DOCUMENT.
                                val mediaType = when (it.type?.uppercase(Locale.ROOT)) {
                                    "PRESENTATION" -> MediaType.PRESENTATION
                                    "CSV" -> MediaType.CSV
                                    "PDF" -> MediaType.PDF
                                    "TEXT" -> MediaType.TEXT
                                    "SPREADSHEET" -> MediaType.SPREADSHEET
                                    "IMAGE" -> MediaType.IMAGE
                                    "VIDEO" -> MediaType.VIDEO
                                    "WORD_DOCUMENT" -> MediaType.WORD_DOCUMENT
                                    else -> MediaType.DOCUMENT
                                }

                                // Only PDF attachments use the PDF bubble image; every other type,
                                // images and videos included, uses the document image.
                                val mediaBgImage = if (mediaType  == MediaType.PDF) {
                                    ChatConfig.pdfConfig.bubbleImage
                                } else {
                                    ChatConfig.docConfig.bubbleImage
                                }

                                // The attachment messageId is the string form of the internal id,
                                // so a null internal id is carried as the text "null". Every
                                // attachment is marked for download, and a null URL becomes an
                                // empty string. Duration comes from video attributes and is null
                                // when they are absent.
                                mediaData.add(
                                    ChatGenericMediaData(
                                        messageId = messageBody.internalMessageId.toString(),
                                        mediaType = mediaType,
                                        mediaBgImage = mediaBgImage,
                                        fileName = it.fileName,
                                        false,
                                        mediaId = it.key,
                                        mediaUrl = it.url ?: "",
                                        mediaMetaData = MediaMetaData(
                                            duration = it.videoAttributes?.duration
                                        ),
                                        shouldDownloadMedia = true
                                    )
                                )
                            }
                        }

                        // Stays null for non-HTML content and whenever parsing throws.
                        var htmlSpanned: Spanned? = null

                        // Exact string comparison, so a content type with extra parameters, for
                        // example a charset suffix, does not enter this block.
                        if (messageContent.contentType == "text/html") {
                            try {
                                // Source precedence: contentWithoutReplyThread if it has
                                // non-whitespace text, else htmlString if non-blank, else an empty
                                // string. For example, a whitespace-only trimmed body with a
                                // filled htmlString parses the full htmlString.
                                val html = messageContent.contentWithoutReplyThread?.let {
                                    if (it.isNotBlank()) it else null
                                } ?: messageContent.htmlString?.let {
                                    if (it.isNotBlank()) it else null
                                } ?: ""

                                // FROM_HTML_MODE_COMPACT and this four-argument overload exist
                                // from API 24. Older devices use the deprecated overload with the
                                // same image getter and tag handler.
                                htmlSpanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Html.fromHtml(
                                        html,
                                        Html.FROM_HTML_MODE_COMPACT,
                                        NavigationHelper.imageGetter,
                                        NavigationHelper.tagHandler
                                    )
                                } else {
                                    // The suppression covers only the pre-API-24 overload used on
                                    // this path.
                                    @Suppress("DEPRECATION")
                                    Html.fromHtml(
                                        html,
                                        NavigationHelper.imageGetter,
                                        NavigationHelper.tagHandler
                                    )
                                }
                            } catch (e: Exception) {
                                // The two helper exception types are swallowed without logging and
                                // any other exception is logged. In both cases nothing escapes,
                                // and htmlSpanned keeps its null value because the assignment
                                // never completed.
                                if (e !is HtmlImageException && e !is HtmlTagException) {
                                    ZChatSDKLogger.logAndPrintException(e)
                                }
                            }
                        }

                        // The raw HTML handed on is always htmlString, not the reply-trimmed text
                        // used for the Spanned, so the two can differ for the same message.
                        val messageString = if (messageContent.contentType == "text/html") {
                            messageContent.htmlString
                        } else {
                            null
                        }

                        // Same chat_v2 owner-name replacement as the other content branches.
                        if (isChatV2) {
                            ownerData.ownerName = TextData(
                                messageBody.senderInfo?.senderName,
                                if (isSelfMessage) ChatColorProvider.getOutgoingUsernameColor()
                                else ChatColorProvider.getIncomingUsernameColor()
                            )
                            ownerData.ownerPicture = ownerData.ownerPicture
                        }

                        // Only for text/plain does htmlString become the visible text; other
                        // content types get a TextData with null text. isShortMessage is measured
                        // on htmlString whatever the content type. isChatV1 is set to the negation
                        // of isChatV2.
                        return MessageSectionItem(
                            chatCollectionData = WebViewBubbleData(
                                emailAttachments = mediaData,
                                htmlData = messageString,
                                spanned = htmlSpanned,
                                htmlMaxLines = ChatConfig.getHtmlMaxLines(),
                                textData = if (messageContent.contentType == "text/plain")
                                    TextData(
                                        text = messageContent.htmlString,
                                        color = textColor,
                                        minLines = 1,
                                        maxLines = 2
                                    )
                                else TextData(text = null),
                                linkAttributesColorData = linkColor,
                                isShortMessage = (messageContent.htmlString ?: "").length <= 512,
                                messageId = messageBody.messageId!!,
                                internalMessageId = messageBody.internalMessageId,
                                timeString = timeText,
                                timeStampLong = timeStampLong,
                                owner = ownerData,
                                replyData = replyData,
                                deliveryStatus = deliveryStatus,
                                iconColorData = iconColorData,
                                reactionBaseData = reactionBaseData,
                                seen = hasSeen,
                                leftIcon = messageBody.bubbleProperties?.leftIcon,
                                leftIconPopUp = messageBody.leftIconPopUp,
                                bottomContainer = messageBody.bottomContainer?.let {
                                    // Defaults are written into the server's ButtonData object in
                                    // place: a missing type becomes "solid" and a missing size
                                    // "medium". A bottom container without button data still
                                    // produces a container holding null.
                                    val buttonData = it.buttonData
                                    buttonData?.type = buttonData?.type ?: "solid"
                                    buttonData?.size = buttonData?.size ?: "medium"
                                    BubbleBottomContainerData(buttonData)
                                },
                                backgroundColor = bgColor,
                                isChatV1 = !isChatV2,
                                hideTimeAndStatus = !hideTimeAndStatus && !isChatV2,
                                borderColor = borderColor,
                                showBlueTick = showBlueTick,
                                isChatV2 = isChatV2,
                                headerLabel = if ((isChatV2)) senderInfo.headerText else null,
                                messageExtensionData = messageExtensionData
                            )
                        )
                    }
                    is VideoMessageData -> {
                        // Video is shown through the image bubble. Its URL fills the image slot,
                        // and it is marked as video through localMediaType below.
                        val imageData = ImageData(
                            url = messageContent.url ?: "",
                            width = messageContent.width,
                            height = messageContent.height,
                            mediaId = messageContent.key
                        )

                        val captionTextData = TextData(
                            text = messageContent.caption,
                            color = textColor,
                            minLines = 1,
                            maxLines = 2
                        )
                        if (isChatV2) {
                            ownerData.ownerName = TextData(
                                messageBody.senderInfo?.senderName,
                                if (isSelfMessage) ChatColorProvider.getOutgoingUsernameColor()
                                else ChatColorProvider.getIncomingUsernameColor()
                            )
                            ownerData.ownerPicture = ownerData.ownerPicture
                        }
                        val videoAttribute = messageContent.videoAttributes

                        // Only the duration is carried. A missing videoAttributes still gives a
                        // metadata object, with a null duration.
                        val metaData = MediaMetaData(
                            duration = videoAttribute?.duration,
                        )
                        // Read at mapping time, like the image branch, so the bubble keeps the
                        // config value in force when it was built.
                        val shouldDownloadImage = ChatConfig.isImageAutoDownloadEnabled()
                        return MessageSectionItem(
                            chatCollectionData = ImageBubbleData(
                                imageData = imageData,
                                imageNetworkState = ImageNetworkState.TO_BE_DOWNLOADED,
                                shouldDownloadImage = shouldDownloadImage,
                                captionTextData = captionTextData,
                                linkAttributesColorData = linkColor,
                                isShortMessage =
                                ((messageContent.caption ?: "").length <= 512),
                                messageId = messageBody.messageId!!,
                                internalMessageId = messageBody.internalMessageId,
                                timeString = timeText,
                                timeStampLong = timeStampLong,
                                owner = ownerData,
                                replyData = replyData,
                                deliveryStatus = deliveryStatus,
                                iconColorData = iconColorData,
                                reactionBaseData = reactionBaseData,
                                metaData = metaData,
                                seen = hasSeen,
                                leftIcon = messageBody.bubbleProperties?.leftIcon,
                                leftIconPopUp = messageBody.leftIconPopUp,
                                bottomContainer = ChatUiMappers.createBubbleBottomContainerData(messageBody.bottomContainer),
                                backgroundColor = bgColor,
                                mediaId = messageContent.key,
                                localMediaType = LocalMediaType.VIDEO,
                                hideTimeAndStatus = !hideTimeAndStatus && !isChatV2,
                                borderColor = borderColor,
                                showBlueTick = showBlueTick,
                                isChatV2 = isChatV2,
                                headerLabel = if ((isChatV2)) senderInfo.headerText else null,
                                messageExtensionData = messageExtensionData
                            )
                        )
                    }
                    is AudioMessageData -> {
                        // Duration comes from audio attributes and is null when they are absent.
                        val mediaMetaData = MediaMetaData(
                            duration = messageContent.audioAttributes?.duration,
                        )
                        val captionTextData = TextData(
                            text = messageContent.caption,
                            color = textColor,
                            minLines = 1,
                            maxLines = 2
                        )
                        if (isChatV2) {
                            ownerData.ownerName = TextData(
                                messageBody.senderInfo?.senderName,
                                if (isSelfMessage) ChatColorProvider.getOutgoingUsernameColor()
                                else ChatColorProvider.getIncomingUsernameColor()
                            )
                            ownerData.ownerPicture = ownerData.ownerPicture
                        }
                        // A null audio URL becomes an empty string, and the audio colours are
                        // chosen by owner side.
                        return MessageSectionItem(
                            chatCollectionData = AudioBubbleData(
                                messageMetaData = mediaMetaData,
                                audioUrl = messageContent.url ?: "",
                                captionData = captionTextData,
                                linkAttributesColorData = linkColor,
                                isShortMessage = (messageContent
                                    .caption ?: "").length <= 512,
                                reactionBaseData = reactionBaseData,
                                replyData = replyData,
                                deliveryStatus = deliveryStatus,
                                iconColorData = iconColorData,
                                seen = hasSeen,
                                messageId = messageBody.messageId!!,
                                internalMessageId = messageBody.internalMessageId,
                                owner = ownerData,
                                timeString = timeText,
                                timeStampLong = timeStampLong,
                                leftIcon = messageBody.bubbleProperties?.leftIcon,
                                leftIconPopUp = messageBody.leftIconPopUp,
                                bottomContainer = ChatUiMappers.createBubbleBottomContainerData(messageBody.bottomContainer),
                                backgroundColor = bgColor,
                                mediaId = messageContent.key,
                                audioColorData = ChatColorProvider.getControlsColor(ownerType),
                                borderColor = borderColor,
                                hideTimeAndStatus = !hideTimeAndStatus && !isChatV2,
                                showBlueTick = showBlueTick,
                                isChatV2 = isChatV2,
                                headerLabel = if ((isChatV2)) senderInfo.headerText else null,
                                messageExtensionData = messageExtensionData
                            )
                        )
                    }
                    is DocumentMessageData -> {
                        val captionTextData = TextData(
                            text = messageContent.caption,
                            color = textColor,
                            minLines = 1,
                            maxLines = 2
                        )
                        // Same chat_v2 owner-name replacement as the other branches.
                        if (isChatV2) {
                            ownerData.ownerName = TextData(
                                messageBody.senderInfo?.senderName,
                                if (isSelfMessage) ChatColorProvider.getOutgoingUsernameColor()
                                else ChatColorProvider.getIncomingUsernameColor()
                            )
                            ownerData.ownerPicture = ownerData.ownerPicture
                        }
                        // Only the file size is carried for documents; it is null when the
                        // metadata object is missing.
                        val metaData = MediaMetaData(size = messageContent.metadata?.size)
                        // A null URL becomes an empty string, and the bubble image is taken from
                        // the PDF config. The title prefers the server display file name. Failing
                        // that it uses the localized default string from the held context
                        // reference or the application context, and an empty string when neither
                        // context is available.
                        return MessageSectionItem(
                            chatCollectionData = DocBubbleData(
                                locationUrl = messageContent.url ?: "",
                                captionData = captionTextData,
                                linkAttributesColorData = linkColor,
                                isShortMessage = (messageContent
                                    .caption ?: "").length <= 512,
                                reactionBaseData = reactionBaseData,
                                replyData = replyData,
                                deliveryStatus = deliveryStatus,
                                iconColorData = iconColorData,
                                seen = hasSeen,
                                messageId = messageBody.messageId!!,
                                internalMessageId = messageBody.internalMessageId,
                                owner = ownerData,
                                timeString = timeText,
                                timeStampLong = timeStampLong,
                                leftIcon = messageBody.bubbleProperties?.leftIcon,
                                leftIconPopUp = messageBody.leftIconPopUp,
                                bottomContainer = ChatUiMappers.createBubbleBottomContainerData(messageBody.bottomContainer),
                                backgroundColor = bgColor,
                                mediaId = messageContent.key,
                                accentColorData = ChatUiKit.getAccentColorData(),
                                bubbleImage = ChatConfig.pdfConfig.bubbleImage,
                                docTitle = TextData(
                                    text = messageContent.documentAttributes?.displayFileName
                                            ?: (ContextHolder.contextRef?.get()
                                                ?: ChatSdk.getApplicationContext())
                                                ?.resources?.getString(
                                                    R.string.chat_sdk_doc
                                                ) ?: "",
                                    color = textColor,
                                    minLines = 1,
                                    maxLines = 2
                                ),
                                metaData = metaData,
                                borderColor = borderColor,
                                hideTimeAndStatus = !hideTimeAndStatus && !isChatV2,
                                showBlueTick = showBlueTick,
                                isChatV2 = isChatV2,
                                headerLabel = if ((isChatV2)) senderInfo.headerText else null,
                                messageExtensionData = messageExtensionData
                            )
                        )
                    }
                    is UnSupportedBubbleType -> {
                        // Unsupported content becomes a fixed localized message in the unsupported
                        // text colour, and the same colour is applied to the left icon. Unlike the
                        // text branch, no server leftIcon or leftIconPopUp is used.
                        val textColorData = ChatColorProvider.getUnsupportedTextColor(ownerType)
                        // The held context reference is tried first, then the application context;
                        // with neither, the text is empty.
                        val unSupportedTextData = TextData(
                            text = (ContextHolder.contextRef?.get()
                                ?: ChatSdk.getApplicationContext())?.resources?.getString(R.string
                                .chat_sdk_un_supported_message_text) ?: "",
                            color = textColorData,
                            minLines = 1,
                            maxLines = 2
                        )
                        if (isChatV2) {
                            ownerData.ownerName = TextData(
                                messageBody.senderInfo?.senderName,
                                if (isSelfMessage) ChatColorProvider.getOutgoingUsernameColor()
                                else ChatColorProvider.getIncomingUsernameColor()
                            )
                            ownerData.ownerPicture = ownerData.ownerPicture
                        }
                        // Always marked short because the replacement text is fixed. headerLabel
                        // is set only on chat_v2.
                        return MessageSectionItem(
                            chatCollectionData = TextBubbleData(
                                text = unSupportedTextData,
                                linkAttributesColorData = linkColor,
                                isShortMessage = true,
                                messageId = messageId,
                                internalMessageId = messageBody.internalMessageId,
                                timeString = timeText,
                                timeStampLong = timeStampLong,
                                owner = ownerData,
                                replyData = replyData,
                                deliveryStatus = deliveryStatus,
                                iconColorData = iconColorData,
                                leftIconData = IconData("E880",
                                    colorData = textColorData),
                                reactionBaseData = reactionBaseData,
                                seen = hasSeen,
                                bottomContainer = ChatUiMappers.createBubbleBottomContainerData(messageBody.bottomContainer),
                                backgroundColor = bgColor,
                                borderColor = borderColor,
                                hideTimeAndStatus = !hideTimeAndStatus && !isChatV2,
                                showBlueTick = showBlueTick,
                                isChatV2 = isChatV2,
                                headerLabel = if ((isChatV2)) senderInfo.headerText else null,
                                messageExtensionData = messageExtensionData
                            )
                        )
                    }
                    is SystemMessageTextData -> {
                        // System messages ignore owner side for colours and use the system text
                        // colour and system link colour.
                        val systemMessageTextData = TextData(
                            text = messageContent.content,
                            color = ChatColorProvider.getSystemMessageTextColor(),
                            minLines = 1,
                            maxLines = 2
                        )
                        // The owner is rebuilt without a name or picture, and no reply, delivery
                        // status, reactions or time text are attached. The background is the
                        // configured system message colour, which may be null.
                        return MessageSectionItem(
                            chatCollectionData = SystemMessageType1Data(
                                systemMessageTextData = systemMessageTextData,
                                linkAttributesColorData = ChatColorProvider
                                    .getSystemMessageLinksColor(),
                                messageId = messageId,
                                internalMessageId = messageBody.internalMessageId,
                                owner = OwnerData(
                                    ownerType,
                                    senderId,
                                    senderInfo.senderId!!,
                                    senderInfo.senderInfoId,
                                    ownerName = null
                                ),
                                timeStampLong = timeStampLong,
                                seen = hasSeen,
                                systemMessageColor = ChatConfig.colorConfig
                                    ?.messaging?.systemMessage?.bgColor
                            )
                        )
                    }
                    is SeparatorMessageData -> {
                        // Null or empty content falls back to the session timestamp formatted by
                        // getDateTimeInString. When that is null too, the separator text is null.
                        val separatorAttributes = TextData(
                            text = if (messageContent.content.isNullOrEmpty()) messageContent
                                .sessionTimeStamp?.getDateTimeInString() else messageContent.content,
                            minLines = 1,
                            maxLines = 2
                        )
                        // Separators take the system message background colour as their line
                        // colour and, like system messages, get a nameless owner.
                        return MessageSectionItem(
                            chatCollectionData = SeparatorMessageType1Data(
                                separatorSubTextData = separatorAttributes,
                                separatorColor = ChatConfig.colorConfig
                                    ?.messaging?.systemMessage?.bgColor,
                                messageId = messageId,
                                internalMessageId = messageBody.internalMessageId,
                                owner = OwnerData(
                                    ownerType,
                                    senderId,
                                    senderInfo.senderId!!,
                                    senderInfo.senderInfoId,
                                    ownerName = null
                                ),
                                timeStampLong = timeStampLong,
                                seen = hasSeen
                            )
                        )
                    }
                    is ZiaBotCardResponse -> {
                        // Header label with non-interactive segments, optionally with an image or video
                        if (messageContent.header != null && messageContent.segments != null) {
                            // Without media the card becomes a base bot bubble. With media, only
                            // image and video content are handled; any other media content falls
                            // out to the logging below.
                            if (messageContent.media == null) {
                                // The header TextData from the response is recoloured in place
                                // with the owner-side text colour before it is wrapped as the only
                                // label.
                                val headerLabel = messageContent.header!!
                                headerLabel.color = textColor
                                val labels = listOf(
                                    ZiaLabelText(
                                        textData = headerLabel
                                    )
                                )

                                // Each segment becomes a placeholder child with viewId -1, valueId
                                // "-1", no labels and no action, so only its type from
                                // toNonInteractiveCardType tells the children apart. The options
                                // are always marked visible.
                                val options = messageContent.segments!!.map {
                                    ZiaInteractiveChildData(
                                        viewId = -1,
                                        valueId = "-1",
                                        content = ZiaInteractiveChildContent(labels = emptyList()),
                                        type = toNonInteractiveCardType(it),
                                        action = null
                                    )
                                }

                                // Cards have no buttons and a ttl of 0, and carry no reply,
                                // delivery status or seen flag.
                                return MessageSectionItem(
                                    chatCollectionData = ZiaBaseChatBubbleData(
                                        interactiveOptions = ZiaInteractiveChildOptions(
                                            visible = true,
                                            options = options
                                        ),
                                        labels = labels,
                                        buttons = null,
                                        ttl = 0L,
                                        messageId = messageId,
                                        internalMessageId = messageBody.internalMessageId,
                                        timeStampLong = timeStampLong,
                                        timeString = timeText,
                                        owner = ownerData,
                                        reactionBaseData = reactionBaseData,
                                        backgroundColor = bgColor,
                                        borderColor = borderColor,
                                        hideTimeAndStatus = !hideTimeAndStatus && !isChatV2,
                                        showBlueTick = showBlueTick,
                                        messageExtensionData = messageExtensionData
                                    )
                                )
                            } else {
                                // The matched media content supplies the image URL, size and key;
                                // a null mediaContent matches neither branch and falls out to the
                                // logging.
                                when (val data = messageContent.media?.mediaContent) {
                                    is ImageMessageData -> {
                                        // The header and segments are handled exactly as in the
                                        // branch without media, so the two layouts show the same
                                        // labels and placeholder children.
                                        val headerLabel = messageContent.header!!
                                        headerLabel.color = textColor
                                        val labels = listOf(ZiaLabelText(
                                            textData = headerLabel
                                        ))

                                        val options = messageContent.segments!!.map {
                                            ZiaInteractiveChildData(
                                                viewId = -1,
                                                valueId = "-1",
                                                content = ZiaInteractiveChildContent(labels = emptyList()),
                                                type = toNonInteractiveCardType(it),
                                                action = null
                                            )
                                        }

                                        // As in the plain image branch, a missing URL becomes an
                                        // empty string and the key doubles as mediaId.
                                        val imageData = ImageData(
                                            url = data.url ?: "",
                                            width = data.width,
                                            height = data.height,
                                            mediaId = data.key
                                        )

                                        // Auto-download is read from config for each bubble as it
                                        // is mapped.
                                        val shouldDownloadImage =
                                            ChatConfig.isImageAutoDownloadEnabled()

                                        return MessageSectionItem(
                                            chatCollectionData = ZiaImageChatBubbleData(
                                                interactiveOptions = ZiaInteractiveChildOptions(
                                                    visible = true,
                                                    options = options
                                                ),
                                                labels = labels,
                                                buttons = null,
                                                ttl = 0L,
                                                messageId = messageId,
                                                internalMessageId = messageBody.internalMessageId,
                                                timeStampLong = timeStampLong,
                                                timeString = timeText,
                                                owner = ownerData,
                                                reactionBaseData = reactionBaseData,
                                                backgroundColor = bgColor,
                                                imageData = imageData,
                                                imageNetworkState = ImageNetworkState
                                                    .TO_BE_DOWNLOADED,
                                                localMediaType = LocalMediaType.IMAGE,
                                                mediaId = data.key,
                                                shouldDownloadImage = shouldDownloadImage,
                                                metaData = null,
                                                borderColor = borderColor,
                                                hideTimeAndStatus = !hideTimeAndStatus &&
                                                    !isChatV2,
                                                showBlueTick = showBlueTick,
                                                messageExtensionData = messageExtensionData
                                            )
                                        )
                                    }
                                    is VideoMessageData -> {
                                        val headerLabel = messageContent.header!!
                                        headerLabel.color = textColor
                                        val labels = listOf(ZiaLabelText(
                                            textData = headerLabel
                                        ))

                                        val options = messageContent.segments!!.map {
                                            ZiaInteractiveChildData(
                                                viewId = -1,
                                                valueId = "-1",
                                                content = ZiaInteractiveChildContent(labels = emptyList()),
                                                type = toNonInteractiveCardType(it),
                                                action = null
                                            )
                                        }

                                        // media is known to be non-null on this path, so the URL
                                        // is data.url, or an empty string when that is null.
                                        val imageData = ImageData(
                                            url = if (messageContent.media != null) data.url else {
                                                ""
                                            } ?: "",
                                            width = data.width,
                                            height = data.height,
                                            mediaId = data.key
                                        )

                                        // Only the video duration is carried; it is null when
                                        // videoAttributes is absent.
                                        val mediaMetaData = MediaMetaData(
                                            duration = data.videoAttributes?.duration,
                                        )
                                        val shouldDownloadImage =
                                            ChatConfig.isImageAutoDownloadEnabled()

                                        return MessageSectionItem(
                                            chatCollectionData = ZiaImageChatBubbleData(
                                                interactiveOptions = ZiaInteractiveChildOptions(
                                                    visible = true,
                                                    options = options
                                                ),
                                                labels = labels,
                                                buttons = null,
                                                ttl = 0L,
                                                messageId = messageId,
                                                internalMessageId = messageBody.internalMessageId,
                                                timeStampLong = timeStampLong,
                                                timeString = timeText,
                                                owner = ownerData,
                                                reactionBaseData = reactionBaseData,
                                                backgroundColor = bgColor,
                                                imageData = imageData,
                                                imageNetworkState = ImageNetworkState
                                                    .TO_BE_DOWNLOADED,
                                                localMediaType = LocalMediaType.VIDEO,
                                                mediaId = data.key,
                                                shouldDownloadImage = shouldDownloadImage,
                                                metaData = mediaMetaData,
                                                borderColor = borderColor,
                                                hideTimeAndStatus = !hideTimeAndStatus &&
                                                    !isChatV2,
                                                showBlueTick = showBlueTick,
                                                messageExtensionData = messageExtensionData
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
                    is ZiaBotQuestionResponse -> {
                        // Labels with interactive options, optionally with an image or video
                        if (messageContent.view != null &&
                            messageContent.ttl != null
                            && messageContent.view?.content?.labels != null
                        ) {
                            // Reached only when view, ttl and the view's labels are all present;
                            // otherwise the question falls out to the logging below. Unlike cards,
                            // which use 0, the server ttl is kept as a Long.
                            val ttl = messageContent.ttl!!.toLong()
                            val labels = messageContent.view?.content?.labels
                            // A missing option list becomes empty.
                            val categoryOptions = messageContent.view?.content?.optionInfo?.options ?: listOf()
                            // Options show only when optionInfo.view is exactly "visible" and the
                            // raw list has entries; "visible" with an empty list gives false. The
                            // test is taken before invalid entries are dropped, so a list whose
                            // entries all lack ids still gives true with no children.
                            val categoryVisible = (messageContent.view?.content?.optionInfo?.view == "visible") &&
                                    !categoryOptions.isNullOrEmpty()
                            // Entries missing either id or valueId are dropped, and id is
                            // converted to Long for viewId.
                            val options = categoryOptions.mapNotNull {
                                with(ChatCoreResourceUtils) {
                                    val viewId = it.id
                                    val valueId = it.valueId
                                    if (viewId != null && valueId != null) {
                                        // Button data is collected from the option's buttons,
                                        // skipping those without any. The as? cast below yields
                                        // null when the resulting list is not an ArrayList.
                                        val buttonData = it.content?.buttons?.mapNotNull { button -> button.buttonData }
                                        // Each option's labels are wrapped as label texts, with an
                                        // empty list when absent. Its snippet items are mapped
                                        // with no message id, this message's side, and 10 for
                                        // dpToPX.
                                        ZiaInteractiveChildData(
                                            viewId = viewId.toLong(),
                                            valueId = valueId,
                                            content = ZiaInteractiveChildContent(
                                                labels = it.content?.labels?.map { label ->
                                                    ZiaLabelText(
                                                        textData = label
                                                    )
                                                } ?: emptyList(),
                                                items = SnippetDataMapper.mapSnippetsWithDefaults(
                                                    list = it.content?.items,
                                                    messageId = null,
                                                    isSelfMessage = isSelfMessage,
                                                    dpToPX = 10
                                                )
                                            ),
                                            type = toInteractiveType(it),
                                            action = it.content?.action,
                                            buttons = buttonData as? ArrayList<ButtonData>,
                                            secondaryClickActions = it.content?.secondaryClickActions
                                        )
                                    } else null
                                }
                            }
                            // One options object is shared by whichever of the three layouts below
                            // is returned.
                            val interactiveChildOptions = ZiaInteractiveChildOptions(categoryVisible, options)

                            // Without media the labels, buttons and options go into a base bot
                            // bubble. With media only image and video are handled, and other media
                            // types fall out to the logging.
                            if (messageContent.media == null) {
                                // Inside with(messageContent), labels still refers to the local
                                // list read above, while view resolves to messageContent.view.
                                // responseMessageUrl is therefore the view's type string. Each
                                // label is recoloured in place with the owner-side text colour
                                // before wrapping, which changes the response objects themselves.
                                return with(messageContent) {
                                    MessageSectionItem(
                                        chatCollectionData = ZiaBaseChatBubbleData(
                                            labels = labels!!.map { label ->
                                                label.color = textColor
                                                ZiaLabelText(
                                                    textData = label
                                                )
                                            },
                                            buttons =
                                                messageContent.view?.content?.buttons?.mapNotNull {
                                                    // Only buttons that carry button data are kept; the
                                                    // cast to ArrayList yields null if the list has
                                                    // another type.
                                                    it.buttonData
                                                } as? ArrayList<ButtonData>,
                                            interactiveOptions = interactiveChildOptions,
                                            ttl = ttl,
                                            responseMessageUrl = view?.type,
                                            messageId = messageId,
                                            internalMessageId = messageBody.internalMessageId,
                                            timeStampLong = timeStampLong,
                                            timeString = timeText,
                                            owner = ownerData,
                                            reactionBaseData = reactionBaseData,
                                            backgroundColor = bgColor,
                                            borderColor = borderColor,
                                            hideTimeAndStatus = !hideTimeAndStatus && !isChatV2,
                                            showBlueTick = showBlueTick,
                                            messageExtensionData = messageExtensionData
                                        )
                                    )
                                }
                            } else {
                                when (val data = messageContent.media?.mediaContent) {
                                    is ImageMessageData -> {
                                        // media is non-null on this path, so the URL is data.url,
                                        // or an empty string when that is null.
                                        val imageData = ImageData(
                                            url = if (messageContent.media != null) data.url else {
                                                ""
                                            } ?: "",
                                            width = data.width,
                                            height = data.height,
                                            mediaId = data.key
                                        )
                                        // Auto-download is taken from config here, as in the other
                                        // image-bearing branches.
                                        val shouldDownloadImage =
                                            ChatConfig.isImageAutoDownloadEnabled()
                                        // Same label recolouring, buttons, options and ttl as the
                                        // base layout, with the image fields added and no
                                        // metadata.
                                        return with(messageContent) {
                                            MessageSectionItem(
                                                chatCollectionData = ZiaImageChatBubbleData(
                                                    labels = labels!!.map { label ->
                                                        label.color = textColor
                                                        ZiaLabelText(
                                                            textData = label
                                                        )
                                                    },
                                                    buttons =
                                                        messageContent.view?.content?.buttons?.mapNotNull {
                                                            it.buttonData
                                                        } as? ArrayList<ButtonData>,
                                                    interactiveOptions = interactiveChildOptions,
                                                    ttl = ttl,
                                                    responseMessageUrl = view?.type,
                                                    messageId = messageId,
                                                    internalMessageId = messageBody.internalMessageId,
                                                    timeStampLong = timeStampLong,
                                                    timeString = timeText,
                                                    owner = ownerData,
                                                    reactionBaseData = reactionBaseData,
                                                    backgroundColor = bgColor,
                                                    imageData = imageData,
                                                    imageNetworkState = ImageNetworkState
                                                        .TO_BE_DOWNLOADED,
                                                    localMediaType = LocalMediaType.IMAGE,
                                                    mediaId = data.key,
                                                    shouldDownloadImage = shouldDownloadImage,
                                                    metaData = null,
                                                    borderColor = borderColor,
                                                    hideTimeAndStatus = !hideTimeAndStatus &&
                                                        !isChatV2,
                                                    showBlueTick = showBlueTick,
                                                    messageExtensionData = messageExtensionData
                                                )
                                            )
                                        }

                                    }
                                    is VideoMessageData -> {
                                        // As in the image case, the URL resolves to data.url, or
                                        // an empty string when that is null.
                                        val imageData = ImageData(
                                            url = if (messageContent.media != null) data.url else {
                                                ""
                                            } ?: "",
                                            width = data.width,
                                            height = data.height,
                                            mediaId = data.key
                                        )

                                        // The duration metadata is what separates this layout from
                                        // the image one, together with the VIDEO media type.
                                        val mediaMetaData = MediaMetaData(
                                            duration = data.videoAttributes?.duration,
                                        )

                                        val shouldDownloadImage =
                                            ChatConfig.isImageAutoDownloadEnabled()

                                        // labels here is again the local list, so the non-null
                                        // check at the top of this branch is what the !! relies
                                        // on.
                                        return with(messageContent) {
                                            MessageSectionItem(
                                                chatCollectionData = ZiaImageChatBubbleData(
                                                    labels = labels!!.map { label ->
                                                        label.color = textColor
                                                        ZiaLabelText(
                                                            textData = label
                                                        )
                                                    },
                                                    buttons =
                                                        messageContent.view?.content?.buttons?.mapNotNull {
                                                            it.buttonData
                                                        } as? ArrayList<ButtonData>,
                                                    interactiveOptions = interactiveChildOptions,
                                                    ttl = ttl,
                                                    responseMessageUrl = view?.type,
                                                    messageId = messageId,
                                                    internalMessageId = messageBody.internalMessageId,
                                                    timeStampLong = timeStampLong,
                                                    timeString = timeText,
                                                    owner = ownerData,
                                                    reactionBaseData = reactionBaseData,
                                                    backgroundColor = bgColor,
                                                    imageData = imageData,
                                                    imageNetworkState = ImageNetworkState
                                                        .TO_BE_DOWNLOADED,
                                                    localMediaType = LocalMediaType.VIDEO,
                                                    mediaId = data.key,
                                                    shouldDownloadImage = shouldDownloadImage,
                                                    metaData = mediaMetaData,
                                                    borderColor = borderColor,
                                                    hideTimeAndStatus = !hideTimeAndStatus &&
                                                        !isChatV2,
                                                    showBlueTick = showBlueTick,
                                                    messageExtensionData = messageExtensionData
                                                )
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                    is LocationMessageData -> {
                        // The location bubble uses only the map image URL, with no size or key,
                        // and the LOCATION network state. The coordinates are passed separately as
                        // latitude and longitude.
                        val imageData = ImageData(
                            url = messageContent.url ?: ""
                        )

                        // The caption comes from the location's content text, and the same
                        // 512-character short test is applied to it.
                        val captionTextData = TextData(
                            text = messageContent.content,
                            color = textColor,
                            minLines = 1,
                            maxLines = 2
                        )
                        // Same chat_v2 owner-name replacement as the other content branches.
                        if (isChatV2) {
                            ownerData.ownerName = TextData(
                                messageBody.senderInfo?.senderName,
                                if (isSelfMessage) ChatColorProvider.getOutgoingUsernameColor()
                                else ChatColorProvider.getIncomingUsernameColor()
                            )
                            ownerData.ownerPicture = ownerData.ownerPicture
                        }


                        // Read at mapping time like the other image bubbles.
                        val shouldDownloadImage = ChatConfig.isImageAutoDownloadEnabled()

                        return MessageSectionItem(
                            chatCollectionData = ImageBubbleData(
                                imageData = imageData,
                                imageNetworkState = ImageNetworkState.LOCATION,
                                shouldDownloadImage = shouldDownloadImage,
                                captionTextData = captionTextData,
                                linkAttributesColorData = linkColor,
                                isShortMessage =
                                ((messageContent.content ?: "").length <= 512),
                                messageId = messageId,
                                internalMessageId = messageBody.internalMessageId,
                                timeString = timeText,
                                timeStampLong = timeStampLong,
                                owner = ownerData,
                                replyData = replyData,
                                deliveryStatus = deliveryStatus,
                                iconColorData = iconColorData,
                                reactionBaseData = reactionBaseData,
                                metaData = null,
                                seen = hasSeen,
                                latitude = messageContent.latitude,
                                longitude = messageContent.longitude,
                                backgroundColor = bgColor,
                                localMediaType = LocalMediaType.IMAGE,
                                hideTimeAndStatus = !hideTimeAndStatus && !isChatV2,
                                borderColor = borderColor,
                                showBlueTick = showBlueTick,
                                isChatV2 = isChatV2,
                                headerLabel = if ((isChatV2)) senderInfo.headerText else null,
                                messageExtensionData = messageExtensionData,
                                bottomContainer = messageBody.bottomContainer?.let {
                                    // Same in-place defaults as the email branch: missing type
                                    // becomes "solid", missing size "medium", and a missing
                                    // ButtonData yields a container holding null.
                                    val buttonData = it.buttonData
                                    buttonData?.type = buttonData?.type ?: "solid"
                                    buttonData?.size = buttonData?.size ?: "medium"
                                    BubbleBottomContainerData(buttonData)
                                }
                            )
                        )
                    }
                    is SnippetMessageResponse -> {
                        // The list is judged as a whole, so one unsupported snippet turns the
                        // entire message into the unsupported text bubble.
                        val snippets = messageContent.items

                        if (!SnippetDataMapper.areAllSnippetsSupported(snippets)) {
                            val textColorData = ChatColorProvider
                                .getUnsupportedTextColor(ownerType)
                            val unSupportedTextData = TextData(
                                text = (ContextHolder.contextRef?.get()
                                    ?: ChatSdk.getApplicationContext())?.resources?.getString(R.string
                                    .chat_sdk_un_supported_message_text) ?: "",
                                color = textColorData,
                                minLines = 1,
                                maxLines = 2
                            )

                            // This fallback has no bottom container, header label, leftIcon or
                            // popup, and is always marked short.
                            return MessageSectionItem(
                                chatCollectionData = TextBubbleData(
                                    text = unSupportedTextData,
                                    linkAttributesColorData = linkColor,
                                    isShortMessage = true,
                                    messageId = messageId,
                                    internalMessageId = messageBody.internalMessageId,
                                    timeString = timeText,
                                    timeStampLong = timeStampLong,
                                    owner = ownerData,
                                    replyData = replyData,
                                    deliveryStatus = deliveryStatus,
                                    iconColorData = iconColorData,
                                    leftIconData = IconData("E880",
                                        colorData = textColorData),
                                    reactionBaseData = reactionBaseData,
                                    seen = hasSeen,
                                    backgroundColor = bgColor,
                                    borderColor = borderColor,
                                    hideTimeAndStatus = !hideTimeAndStatus && !isChatV2,
                                    showBlueTick = showBlueTick,
                                    isChatV2 = isChatV2,
                                    messageExtensionData = messageExtensionData
                                )
                            )
                        } else {
                            // Registration happens before mapping and receives the full owner
                            // data. It runs every time this message is mapped, including when the
                            // message is mapped as the parent of a reply.
                            chatRepo.registerExpandCollapseSnippets(snippets, ownerData)

                            // The bubble carries only identity and a nameless owner; the content
                            // travels in the snippets list. The last mapping argument is the owner
                            // picture width converted with dpToPX, or 0 when there is no picture
                            // or width.
                            return MessageSectionItem(
                                chatCollectionData = SnippetMessageData(
                                    messageId = messageId,
                                    internalMessageId = messageBody.internalMessageId,
                                    owner = OwnerData(
                                        ownerType,
                                        senderId,
                                        senderInfo.senderId!!,
                                        senderInfo.senderInfoId,
                                        ownerName = null
                                    ),
                                    timeStampLong = timeStampLong,
                                    seen = hasSeen
                                ),
                                snippets = SnippetDataMapper.mapSnippetsWithDefaults(
                                    snippets,
                                    messageBody.internalMessageId,
                                    isSelfMessage,
                                    ownerData.ownerPicture?.width?.dpToPX() ?: 0
                                )
                            )
                        }
                    }

                    is InteractiveJourneyMessageResponse -> {
                        // The header snippet is required. Without it the message maps to null, and
                        // because this returns directly nothing is logged.
                        val dynamicNodeContent = messageContent.dynamicNodeContent
                        val headerData = dynamicNodeContent?.header
                        if (headerData != null) {
                            // The header is mapped as a one-element list with 8 as the last
                            // argument, the same value used for the quick replies.
                            val header = SnippetDataMapper.mapSnippetsWithDefaults(listOf(
                                headerData), messageBody.internalMessageId, isSelfMessage, 8)
                            // Quick replies are copied into a new mutable list; a missing item
                            // list leaves it empty.
                            val quickReplies = mutableListOf<ChatSnippetResponseData>()
                            dynamicNodeContent?.items?.let { quickReplies.addAll(it) }

                            val items = SnippetDataMapper.mapSnippetsWithDefaults(
                                quickReplies,
                                messageBody.internalMessageId,
                                isSelfMessage,
                                8
                            )

                            // Only the name is replaced here; the header text is not moved to a
                            // header label for journey bubbles.
                            if (isChatV2) {
                                ownerData.ownerName = TextData(
                                    messageBody.senderInfo?.senderName,
                                    if (isSelfMessage) ChatColorProvider
                                        .getOutgoingUsernameColor() else ChatColorProvider
                                        .getIncomingUsernameColor()
                                )
                            }


                            // Replies are hidden when readOnly is true and shown when it is false
                            // or missing. All items sit under one generic child with placeholder
                            // ids rather than one child per reply.
                            val interactiveChildOptions = ZiaInteractiveChildOptions(
                                visible = !(messageBody.readOnly?: false),
                                options = listOf(
                                    ZiaInteractiveChildData(
                                        type = ZiaGenericInteractiveChildType("generic"),
                                        viewId = -1,
                                        valueId ="",
                                        content = ZiaInteractiveChildContent(labels = emptyList(), items = items),
                                        action = null
                                    )
                                )
                            )

                            // The first mapped header entry, read through getSafely, becomes the
                            // bubble's headerSnippet.
                            val universalRvData = header.getSafely(0)

                            // Journey bubbles never show the blue tick and always have a ttl of 0.
                            // Spacing and border come from the header's bubble config, and the
                            // page, journey and variable ids come from the dynamic node content.
                            return MessageSectionItem(
                                chatCollectionData = JourneyMessageBubbleData(
                                    replyData = replyData,
                                    messageId = messageId,
                                    messageExtensionData = messageExtensionData,
                                    internalMessageId = messageBody.internalMessageId,
                                    hideTimeAndStatus = !hideTimeAndStatus && !isChatV2,
                                    owner = ownerData,
                                    timeString = timeText,
                                    timeStampLong = timeStampLong,
                                    backgroundColor = bgColor,
                                    borderColor = borderColor,
                                    reactionBaseData = reactionBaseData,
                                    showBlueTick = false,
                                    isChatV2 = isChatV2,
                                    interactiveOptions = interactiveChildOptions,
                                    ttl = 0L,
                                    leftIconData = IconData("E880"),
                                    seen = hasSeen,
                                    containerLayoutConfigData = LayoutConfigData(),
                                    baseChatSnippetBubbleConfig = BaseChatSnippetBubbleConfig(
                                        spacingConfigData = headerData.bubbleConfig?.spacingConfig,
                                        borderData = headerData.bubbleConfig?.border
                                    ),
                                    pageId = dynamicNodeContent?.pageId,
                                    journeyId = dynamicNodeContent?.journeyId,
                                    journeyVariableId = dynamicNodeContent?.journeyVariableId,
                                    chatSessionId = messageBody.chatSessionId,
                                    headerSnippet = universalRvData
                                )
                            )
                        } else return null

                    }
                    is ChatSnippetResponseData -> {
                        // The response itself is mapped as a one-element snippet list with 8 as
                        // the last argument.
                        val snippets = messageContent.let { SnippetDataMapper.mapSnippetsWithDefaults(
                            listOf(it), messageBody.internalMessageId, isSelfMessage, 8
                        ) }

                        // An empty mapping result maps the message to null without logging.
                        return if (snippets.isNotEmpty()) {
                            // The time label uses the configured outgoing time colour whatever the
                            // owner side. The readable time string is built here instead of using
                            // the owner-based time text.
                            val messageTimeTextData = TextData(
                                text = createReadableTimeString(timeStampLong),
                                color = ChatConfig.colorConfig?.messaging?.outgoingMessage
                                    ?.timeLabelColor ,
                                minLines = 1,
                                maxLines = 2
                            )

                            // Same chat_v2 owner-name replacement; no header label is attached to
                            // this bubble.
                            if (isChatV2) {
                                ownerData.ownerName = TextData(
                                    messageBody.senderInfo?.senderName,
                                    if (isSelfMessage) ChatColorProvider.getOutgoingUsernameColor()
                                    else ChatColorProvider.getIncomingUsernameColor()
                                )
                            }

                            MessageSectionItem(
                                chatCollectionData = JourneyResponseMessageBubbleData(
                                    replyData = replyData,
                                    messageId = messageId,
                                    internalMessageId = messageBody.internalMessageId,
                                    hideTimeAndStatus = !hideTimeAndStatus && !isChatV2,
                                    owner = ownerData,
                                    messageTimeTextData = messageTimeTextData,
                                    timeStampLong = timeStampLong,
                                    backgroundColor = bgColor,
                                    borderColor = borderColor,
                                    showBlueTick = showBlueTick,
                                    isChatV2 = isChatV2,
                                    seen = hasSeen,
                                    items = snippets,
                                    baseChatSnippetBubbleConfig = BaseChatSnippetBubbleConfig(
                                        spacingConfigData = messageContent.bubbleConfig?.spacingConfig,
                                        borderData = messageContent.bubbleConfig?.border
                                    ),
                                    chatSessionId = messageBody.chatSessionId,
                                    messageExtensionData = messageExtensionData
                                )
                            )
                        } else {
                            null
                        }
                    }

                    is DataMessageResponse -> {
                        // builderData may be null, in which case the journey, variable and page
                        // ids passed below are all null.
                        val builderData = messageContent.builderData
                        if (isChatV2) {
                            ownerData.ownerName = TextData(
                                messageBody.senderInfo?.senderName,
                                if (isSelfMessage)
                                    ChatColorProvider.getOutgoingUsernameColor()
                                else
                                    ChatColorProvider.getIncomingUsernameColor()
                            )
                        }
                        // Like journey responses, data messages use the readable time string
                        // coloured with the outgoing time label colour, whatever the owner side.
                        val readableTime = createReadableTimeString(timeStampLong)
                        val dataSnippetTextData = TextData(
                            text = readableTime,
                            color = ChatConfig.colorConfig?.messaging?.outgoingMessage
                                ?.timeLabelColor,
                            minLines = 1,
                            maxLines = 2
                        )
                        // Built positionally from the message id, internal id, owner, time text
                        // and timestamp. It has no colours, reply, reactions or delivery status.
                        val dataSnippets = DataMessageBubbleContent(
                            messageId,
                            messageBody.internalMessageId,
                            ownerData,
                            dataSnippetTextData,
                            timeStampLong,
                            journeyId = builderData?.journeyId,
                            journeyVariableId = builderData?.journeyVariableId,
                            pageId = builderData?.pageId
                        )
                        // The data content is the whole bubble; no snippets list is attached to
                        // the item.
                        return MessageSectionItem(
                            chatCollectionData = dataSnippets
                        )
                    }

                    is CallMessageResponse -> {
                        // Id, colour, participants, status, type and image are passed through from
                        // the call response unchanged.
                        val id = messageContent.id
                        val callBgColor = messageContent.bgColor
                        val participants = messageContent.participants
                        val status = messageContent.status
                        val type = messageContent.type
                        val image = messageContent.image
                        val leftIcon = messageBody.bubbleProperties?.leftIcon
                        val leftIconPopUp = messageBody.leftIconPopUp
                        // Same in-place button defaults as the email and location branches.
                        val bottomContainer = messageBody.bottomContainer?.let {
                            val buttonData = it.buttonData
                            buttonData?.type = buttonData?.type ?: "solid"
                            buttonData?.size = buttonData?.size ?: "medium"
                            BubbleBottomContainerData(buttonData)
                        }

                        // These locals shadow the outer values with the same names.
                        // hideTimeAndStatus here already holds the combined expression, so it is
                        // passed on as is.
                        val hideTimeAndStatus = !hideTimeAndStatus && !isChatV2
                        val headerLabel = if ((isChatV2)) senderInfo.headerText else null
                        val chatSessionId = messageBody.chatSessionId
                        // Re-read from messageBody with !!, relying on the null check at the top
                        // of the method.
                        val messageId = messageBody.messageId!!
                        val internalMessageId = messageBody.internalMessageId

                        // Same chat_v2 owner-name replacement; headerLabel above already carries
                        // the header text for chat_v2.
                        if (isChatV2) {
                            ownerData.ownerName = TextData(
                                messageBody.senderInfo?.senderName,
                                if (isSelfMessage) ChatColorProvider.getOutgoingUsernameColor()
                                else ChatColorProvider.getIncomingUsernameColor()
                            )
                        }

                        // Unlike the other branches, the bubble is passed positionally as the
                        // first argument of MessageSectionItem.
                        return MessageSectionItem(CallMessageBubbleData(id = id, bgColor = callBgColor, participants = participants,
                            status = status, type = type, image = image,
                            replyData = replyData,
                            deliveryStatus = deliveryStatus,
                            hideTimeAndStatus = hideTimeAndStatus,
                            iconColorData = iconColorData,
                            leftIcon = leftIcon, reactionBaseData = reactionBaseData,
                            leftIconPopUp = leftIconPopUp, bottomContainer = bottomContainer,
                            backgroundColor = bgColor, borderColor = borderColor,
                            showBlueTick = showBlueTick, isChatV2 = isChatV2,
                            headerLabel = headerLabel,
                            chatSessionId = chatSessionId, messageExtensionData = messageExtensionData,
                            messageId = messageId, internalMessageId = internalMessageId, owner = ownerData,
                            timeString = timeText, timeStampLong = timeStampLong
                        ))
                    }
                }

                // Reached for unknown content and for bot cards or questions that could not be mapped
                ZChatSDKLogger.trackJumboLogs("COULD_NOT_DECODE_MESSAGE",
                    hashMapOf(
                        "type" to messageBody.contentType.toString(),
                        "version" to messageBody.content?.version.toString(),
                        "messageID" to messageBody.messageId.toString(),
                        "internal_message_id" to messageBody.internalMessageId.toString()
                    ))
            }

        }

        // Reached when a required field was missing at the top, or after a decode failure has been
        // logged.
        return null
    }

    /**
     * Payloads of any other type, or a null content or data, leave the store untouched.
     */
    fun cacheJourneyContent(
            messageBody: MessageBody,
            previousDynamicNodeContentPair: Pair<String, DynamicNodeContent?>?
    ) {
        val messageResponse = messageBody.content?.data
        if (messageResponse is InteractiveJourneyMessageResponse) {
            val dynamicNodeContent = messageResponse.dynamicNodeContent

            // Logging runs before the id check, so the event is sent even when the message has no
            // internal id and nothing gets cached.
            ZChatSDKLogger.trackJumboLogsWithTableName(
                    ChatUiKit.oneSupportEventsTableName,
                    ZChatSDKLogger.defaultOneSupportEventsTableBuilder.apply {
                        eventName = "JOURNEY_MESSAGE_DECODED"
                        messageId = messageBody.messageId
                        internalMessageId = messageBody.internalMessageId
                        pageId = dynamicNodeContent?.pageId
                        journeyId = dynamicNodeContent?.journeyId
                        journeyVariableId = dynamicNodeContent?.journeyVariableId
                        // The pair holds the previous message's internal id (first) and its node
                        // content (second); a null pair leaves every previous field null.
                        previousPageId = previousDynamicNodeContentPair?.second?.pageId
                        previousJourneyVariableId =
                                previousDynamicNodeContentPair?.second?.journeyVariableId
                        previousInternalMessageId = previousDynamicNodeContentPair?.first
                        // Falls back to the core data's session id, then to an empty string, so
                        // the event never carries a null session id.
                        chatSessionId =
                                messageBody.chatSessionId
                                        ?: ChatCoreResourceUtils.getChatCoreData()?.sessionId
                                                ?: ""
                    }
            )

            // Assigning to the map replaces any entry for the same id. The stored value is null
            // when the response has no node content.
            messageBody.internalMessageId?.run {
                chatRepo.messageStore.dynamicNodeContents[this] = dynamicNodeContent
            }
        } else if (messageResponse is DataMessageResponse) {
            val builderData = messageResponse.builderData

            messageBody.internalMessageId?.run {
                // The first two constructor arguments are always null here; the journey and page
                // fields come from builderData and are null when builderData is null.
                chatRepo.messageStore.dynamicNodeContents[this] =
                        DynamicNodeContent(
                                null,
                                null,
                                builderData?.journeyId,
                                builderData?.journeyVariableId,
                                builderData?.pageId
                        )
            }
        }
    }

    fun hideInteractiveOptions(internalMessageId: String?) {
        internalMessageId ?: return

        // Does nothing if the message is not found or its data is not a ZiaBaseChatBubbleData.
        chatRepo.messageStore
                .findMessageByInternalId(internalMessageId)
                ?.chatCollectionData
                ?.let { it as? ZiaBaseChatBubbleData }
                ?.interactiveChildOptions
                ?.visibility = false
    }

    fun clearBottomContainer(internalMessageId: String?) {
        internalMessageId ?: return

        // The cast to BaseBubbleData means any bubble subtype is cleared; a missing message or
        // another data type is silently skipped.
        chatRepo.messageStore
                .findMessageByInternalId(internalMessageId)
                ?.chatCollectionData
                ?.let { it as? BaseBubbleData }
                ?.bottomContainerData = null
    }

    companion object {
        @JvmStatic
        fun createReplyData(replyTo: BaseBubbleData, isStart: Boolean): ReplyData? {
            // Both SENDER and ZIA_SENDER count as the sending side. A missing owner or owner type
            // makes isSender false.
            val isSender = replyTo.owner?.ownerType == OwnerType.SENDER || replyTo.owner?.ownerType == OwnerType.ZIA_SENDER
            // Text, username and background colours depend only on isStart. The two separator
            // colours below depend only on isSender, so the two flags style different parts of the
            // preview.
            val replyTextColor = ChatColorProvider.getReplyTextColor(isStart)
            val replyUsernameColor = ChatColorProvider.getReplyUsernameColor(isStart)
            val replyBgColor = ChatColorProvider.getReplyBgColor(isStart)
            val verticalSeparatorColor = ChatColorProvider.getVerticalSeparatorColor(isSender)
            val horizontalSeparatorColor = ChatColorProvider.getReplyHorizontalSeparatorColor(isSender)

            // The owner is copied, not changed, with only ownerName replaced. If the quoted bubble
            // has no owner, the safe call yields null and the preview has no sender.
            val replyOwnerData = replyTo.owner?.copy(
                    ownerName = TextData(
                        text = replyTo.owner?.ownerName?.text.takeIf { !it.isNullOrEmpty() } ?: ChatUiKit.getString(R.string.chat_sdk_owner_you),
                        color = replyUsernameColor
                    )
            )

            // Prefers the context held by ContextHolder and falls back to the SDK application
            // context. Both may be null, so every resource lookup below defaults to an empty
            // string instead of failing.
            val context = ContextHolder.contextRef?.get() ?: ChatSdk.getApplicationContext()

            // Branch order matters only if one bubble class extends another, because the first
            // matching `is` check wins. Each branch fills the same ReplyData fields, and a null
            // internalMessageId always becomes "".
            return when (replyTo) {
                is TextBubbleData -> {
                    // Plain text bubbles quote their text as it is. The preview keeps markdown and
                    // is cut to two lines.
                    val replyMessageTextData = TextData(
                        text = replyTo.text.text,
                        color = replyTextColor,
                        isMarkdown = 1,
                        maxLines = 2
                    )
                    // The left icon is kept only when the quoted bubble has an icon code. It is
                    // recoloured to the reply text colour, and with no code there is no icon.
                    val leftIconData = replyTo.leftIcon?.code?.let {
                        IconData(it, color = replyTextColor)
                    }
                    // Text replies never carry a thumbnail.
                    ReplyData(
                        internalMessageId = replyTo.internalMessageId ?: "",
                        sender = replyOwnerData,
                        leftIcon = leftIconData,
                        message = replyMessageTextData,
                        thumbImage = null,
                        bgColor = replyBgColor,
                        verticalSeparatorColor = verticalSeparatorColor,
                        horizontalSeparatorColor = horizontalSeparatorColor
                    )
                }
                is ImageBubbleData -> {
                    // A non-empty caption wins. Otherwise a label is chosen, with location checked
                    // before video. So a bubble with an empty caption, a LOCATION network state
                    // and VIDEO media type is labelled as a location.
                    val singleLineText = replyTo.text?.text
                        .takeIf { !it.isNullOrEmpty() }
                        ?.let {
                            replyTo.text?.text
                        }
                        ?: when{
                            // This branch uses the location string resource, or "" when no context
                            // is available.
                            replyTo.imageNetworkState == ImageNetworkState.LOCATION -> {
                                context?.resources?.getString(R.string.chat_sdk_location)
                                    ?: ""
                            }
                            // Video is decided from localMediaType, not from the network state.
                            replyTo.localMediaType == LocalMediaType.VIDEO -> {
                                context?.resources?.getString(R.string.chat_sdk_video)
                                    ?: ""
                            }
                            else -> {
                                // Any other image bubble, including one whose media type is null,
                                // gets the photo label.
                                context?.resources?.getString(R.string.chat_sdk_photo)
                                    ?: ""
                            }
                        }
                    // The caption or label chosen above becomes the two-line markdown preview
                    // text.
                    val replyMessageTextData = TextData(
                        text = singleLineText,
                        color = replyTextColor,
                        isMarkdown = 1,
                        maxLines = 2
                    )
                    // The icon code follows the same precedence as the label: location first, then
                    // video, then the default. So the icon and the text always describe the same
                    // case.
                    val leftIconData = IconData(
                        when{
                            replyTo.imageNetworkState == ImageNetworkState.LOCATION -> {
                                "E92B"
                            }
                            replyTo.localMediaType == LocalMediaType.VIDEO -> {
                                "E8A2"
                            }
                            else -> {
                                "E94D"
                            }
                        },
                        color = replyTextColor
                    )
                    // This sets cacheKey on the bubble's own image object to the bubble key, then
                    // uses that same object as the thumbnail. The quoted bubble's image is
                    // therefore changed as a side effect.
                    val thumbImageUrl = replyTo.image.let {
                        it.cacheKey = replyTo.key
                        it
                    }
                    // Image replies are the only branch that passes a thumbnail.
                    ReplyData(
                        internalMessageId = replyTo.internalMessageId ?: "",
                        sender = replyOwnerData,
                        leftIcon = leftIconData,
                        message = replyMessageTextData,
                        thumbImage = thumbImageUrl,
                        bgColor = replyBgColor,
                        verticalSeparatorColor = verticalSeparatorColor,
                        horizontalSeparatorColor = horizontalSeparatorColor
                    )
                }
                is ZiaBaseChatBubbleData -> {
                    // The preview uses only the first top-level message's text. getSafely returns
                    // null for an empty list, so that case gives null text rather than an
                    // exception.
                    val singleLineText = replyTo.topLevelMessages.getSafely(0)
                        ?.textData
                        ?.text
                    // Text may be null here. Unlike the image and doc branches, there is no
                    // fallback label.
                    val replyMessageTextData = TextData(
                        text = singleLineText,
                        color = replyTextColor,
                        isMarkdown = 1,
                        maxLines = 2
                    )

                    // These bubbles never produce a thumbnail, and the explicit null keeps the
                    // ReplyData call the same shape as the other branches.
                    val thumbImageUrl = null

                    ReplyData(
                        internalMessageId = replyTo.internalMessageId ?: "",
                        sender = replyOwnerData,
                        leftIcon = null,
                        message = replyMessageTextData,
                        thumbImage = thumbImageUrl,
                        bgColor = replyBgColor,
                        verticalSeparatorColor = verticalSeparatorColor,
                        horizontalSeparatorColor = horizontalSeparatorColor
                    )
                }
                is AudioBubbleData -> {
                    // A non-empty caption wins. Otherwise the preview shows the formatted audio
                    // duration.
                    val singleLineText = replyTo.text?.text
                        .takeIf { !it.isNullOrEmpty() }
                        ?.let {
                            replyTo.text?.text
                        }
                        ?: getTimeString((replyTo.audioMetaData?.duration ?: 0).toLong())
                    // The caption or formatted duration becomes the two-line markdown preview
                    // text.
                    val replyMessageTextData = TextData(
                        text = singleLineText,
                        color = replyTextColor,
                        isMarkdown = 1,
                        maxLines = 2
                    )
                    // Audio replies always get the fixed icon code "E967", even when a caption is
                    // shown.
                    ReplyData(
                        internalMessageId = replyTo.internalMessageId ?: "",
                        sender = replyOwnerData,
                        leftIcon = IconData(
                            "E967",
                            color = replyTextColor
                        ),
                        message = replyMessageTextData,
                        thumbImage = null,
                        bgColor = replyBgColor,
                        verticalSeparatorColor = verticalSeparatorColor,
                        horizontalSeparatorColor = horizontalSeparatorColor
                    )
                }
                is DocBubbleData -> {
                    // The display file name wins when it is non-empty. Otherwise the doc string
                    // resource is used, or "" when there is no context.
                    val singleLineText = replyTo.displayFileName?.text.takeIf { !it.isNullOrEmpty() }
                        ?.let {
                            replyTo.displayFileName?.text
                        }
                        ?: context?.resources?.getString(R.string.chat_sdk_doc) ?: ""
                    // The file name or doc label becomes the two-line markdown preview text.
                    val replyMessageTextData = TextData(
                        text = singleLineText,
                        color = replyTextColor,
                        isMarkdown = 1,
                        maxLines = 2
                    )
                    // Document replies always get the fixed icon code "E9BC" and no thumbnail.
                    ReplyData(
                        internalMessageId = replyTo.internalMessageId ?: "",
                        sender = replyOwnerData,
                        leftIcon = IconData(
                            "E9BC",
                            color = replyTextColor
                        ),
                        message = replyMessageTextData,
                        thumbImage = null,
                        bgColor = replyBgColor,
                        verticalSeparatorColor = verticalSeparatorColor,
                        horizontalSeparatorColor = horizontalSeparatorColor
                    )
                }
                is WebViewBubbleData -> {
                    // Checks run in this order: rich text, then plain text, then HTML, then media,
                    // so only the first present kind is quoted. For example, a bubble with empty
                    // text, an HTML string and two media items shows the email-message label, not
                    // the files label.
                    val singleLineText = when {
                        // A null richText counts as empty here, through the `?: false`.
                        replyTo.richText?.isNotEmpty() ?: false -> {
                            // Rich text is quoted through toString, so the preview gets its plain
                            // character content.
                            replyTo.richText?.toString()
                        }
                        // Plain text is used only when it is non-null and non-empty.
                        replyTo.text?.text.isNullOrEmpty().not() -> {
                            replyTo.text?.text
                        }
                        // HTML content is never quoted directly. Only a fixed label stands for it.
                        replyTo.htmlString.isNullOrEmpty().not() -> {
                            // This uses the email-message string resource, or "" when no context
                            // is available.
                            context?.resources?.getString(R.string.chat_email_message) ?: ""
                        }
                        (replyTo.mediaList?.size ?: 0)>0 -> {
                            // The files label is used only when at least one media item is
                            // present. A null list counts as size 0.
                            context?.resources?.getString(R.string.chat_files) ?: ""
                        }
                        else -> {
                            ""
                        }
                    }
                    // When nothing above matched, the preview text is "" rather than null.
                    val replyMessageTextData = TextData(
                        text = singleLineText,
                        color = replyTextColor,
                        isMarkdown = 1,
                        maxLines = 2
                    )

                    // Web view replies never carry a thumbnail or left icon.
                    val thumbImageUrl = null

                    // This ReplyData has the same shape as the other branches, with no icon and no
                    // thumbnail.
                    ReplyData(
                        internalMessageId = replyTo.internalMessageId ?: "",
                        sender = replyOwnerData,
                        leftIcon = null,
                        message = replyMessageTextData,
                        thumbImage = thumbImageUrl,
                        bgColor = replyBgColor,
                        verticalSeparatorColor = verticalSeparatorColor,
                        horizontalSeparatorColor = horizontalSeparatorColor
                    )
                }
                is AttachmentBubbleData -> {
                    // This is the same precedence as the web view branch without the rich text and
                    // HTML steps: non-empty text first, then the files label when media exist,
                    // else "".
                    val singleLineText = when {
                        // Text is quoted only when it is non-null and non-empty.
                        replyTo.text?.text.isNullOrEmpty().not() -> {
                            replyTo.text?.text
                        }
                        (replyTo.mediaList?.size ?: 0)>0 -> {
                            // This uses the files string resource, or "" when no context is
                            // available.
                            context?.resources?.getString(R.string.chat_files) ?: ""
                        }
                        else -> {
                            ""
                        }
                    }
                    // The text or files label becomes the two-line markdown preview text.
                    val replyMessageTextData = TextData(
                        text = singleLineText,
                        color = replyTextColor,
                        isMarkdown = 1,
                        maxLines = 2
                    )
                    // Attachment replies carry no icon and no thumbnail.
                    ReplyData(
                        internalMessageId = replyTo.internalMessageId ?: "",
                        sender = replyOwnerData,
                        leftIcon = null,
                        message = replyMessageTextData,
                        thumbImage = null,
                        bgColor = replyBgColor,
                        verticalSeparatorColor = verticalSeparatorColor,
                        horizontalSeparatorColor = horizontalSeparatorColor
                    )
                }
                is JourneyMessageBubbleData -> {
                    // The title is read only when the header is a ChatTextSnippetType3Data. Any
                    // other header type gives null text.
                    val singleLineText = (replyTo.headerData as? ChatTextSnippetType3Data)?.titleData?.text
                    // With no fallback here, a journey message can quote a null text.
                    val replyMessageTextData = TextData(
                        text = singleLineText,
                        color = replyTextColor,
                        isMarkdown = 1,
                        maxLines = 2
                    )
                    // Journey replies carry no icon and no thumbnail.
                    ReplyData(
                        internalMessageId = replyTo.internalMessageId ?: "",
                        sender = replyOwnerData,
                        leftIcon = null,
                        message = replyMessageTextData,
                        thumbImage = null,
                        bgColor = replyBgColor,
                        verticalSeparatorColor = verticalSeparatorColor,
                        horizontalSeparatorColor = horizontalSeparatorColor
                    )
                }
                is JourneyResponseMessageBubbleData -> {
                    // Only the first curated snippet is read, and only when it is a
                    // ChatTextSnippetType3Data. A null or empty list, or another snippet type,
                    // gives null text.
                    val singleLineText = replyTo.curatedSnippets
                        ?.getSafely(0)
                        ?.let { it as? ChatTextSnippetType3Data }
                        ?.titleData
                        ?.text
                    // The snippet title, possibly null, becomes the two-line markdown preview
                    // text.
                    val replyMessageTextData = TextData(
                        text = singleLineText,
                        color = replyTextColor,
                        isMarkdown = 1,
                        maxLines = 2
                    )
                    // Journey response replies carry no icon and no thumbnail.
                    ReplyData(
                        internalMessageId = replyTo.internalMessageId ?: "",
                        sender = replyOwnerData,
                        leftIcon = null,
                        message = replyMessageTextData,
                        thumbImage = null,
                        bgColor = replyBgColor,
                        verticalSeparatorColor = verticalSeparatorColor,
                        horizontalSeparatorColor = horizontalSeparatorColor
                    )
                }
                is CallMessageBubbleData -> {
                    // Call bubbles quote their status text, which may be null.
                    val singleLineText = replyTo.statusText?.text
                    // The status text becomes the two-line markdown preview text.
                    val replyMessageTextData = TextData(
                        text = singleLineText,
                        color = replyTextColor,
                        isMarkdown = 1,
                        maxLines = 2
                    )
                    // Call replies carry no icon and no thumbnail.
                    ReplyData(
                        internalMessageId = replyTo.internalMessageId ?: "",
                        sender = replyOwnerData,
                        leftIcon = null,
                        message = replyMessageTextData,
                        thumbImage = null,
                        bgColor = replyBgColor,
                        verticalSeparatorColor = verticalSeparatorColor,
                        horizontalSeparatorColor = horizontalSeparatorColor
                    )
                }
                else->{
                    // Any other bubble type is logged under REPLY_PARSING_FAILED, with the
                    // bubble's toString as the payload.
                    ZChatSDKLogger.trackJumboLogs("REPLY_PARSING_FAILED", null, replyTo.toString())
                    // Returning null means callers must be ready to show no preview for
                    // unsupported bubbles.
                    null
                }
            }
        }

        /**
         * The arguments are positional, so their order must match the ReplyMessageData
         * constructor. Colours and the message's styling are dropped, and only the thumbnail url
         * and icon code survive from their objects. A ReplyData with no sender gives null name, id
         * and client id.
         */
        @JvmStatic
        fun toReplyMessageData(replyData: ReplyData) = ReplyMessageData(
            replyData.internalMessageId,
            replyData.message.text,
            replyData.thumbImage?.url,
            replyData.leftIcon?.code,
            replyData.sender?.ownerName?.text,
            replyData.sender?.ownerId,
            replyData.sender?.ownerClientId
        )

        @JvmStatic
        fun mapEmailQueueToMediaItems(emailMessagesQueueData: EmailMessagesQueueData?): ArrayList<Any> {
            val rvItems = ArrayList<Any>()
            val emailMessages = emailMessagesQueueData?.emailMessages

            if (emailMessagesQueueData != null && emailMessages != null) {
                // Item ids are the list positions as strings ("0", "1", …), so they are unique
                // only within this returned list.
                emailMessages.forEachIndexed { index, message ->
                    val chatGenericMediaData = ChatGenericMediaData(
                        index.toString(),
                        when (message.metadata?.mediaType) {
                            // A null or unlisted local media type falls through to DOCUMENT.
                            LocalMediaType.IMAGE -> MediaType.IMAGE
                            LocalMediaType.VIDEO -> MediaType.VIDEO
                            LocalMediaType.AUDIO -> MediaType.AUDIO
                            LocalMediaType.PDF -> MediaType.PDF
                            LocalMediaType.CSV -> MediaType.CSV
                            LocalMediaType.SPREADSHEET -> MediaType.SPREADSHEET
                            LocalMediaType.WORD_DOCUMENT -> MediaType.WORD_DOCUMENT
                            LocalMediaType.PRESENTATION -> MediaType.PRESENTATION
                            LocalMediaType.TEXT -> MediaType.TEXT
                            else -> MediaType.DOCUMENT
                        },
                        ChatConfig.pdfConfig.bubbleImage,
                        message.metadata?.display_name,
                        false,
                        uri = message.mediaUri ?: "",
                        mediaKey = message.key,
                        metaData = message.metadata,
                        clickable = true
                    )

                    rvItems.add(chatGenericMediaData)
                }
            }

            return rvItems
        }

        @JvmStatic
        fun toExtensionData(messageExtensionData: MessageExtensionData?): ChatMessageExtensionData? {
            // Null input yields null; otherwise the title, background color and extension type are
            // copied field by field.
            return if (messageExtensionData == null) {
                null
            } else {
                ChatMessageExtensionData(
                    titleData = messageExtensionData.titleData,
                    bgColor = messageExtensionData.bgColor,
                    messageExtensionType = messageExtensionData.messageExtensionType
                )
            }
        }

        @JvmStatic
        fun toInteractiveType(contentDataOptions: ZiaViewContentDataOptions): ZiaInteractiveChildTypes =
            when (contentDataOptions.type) {
                "radio" -> {
                    ZiaRadioInteractiveChildType()
                }
                "normal" -> ZiaNormalInteractiveType()
                "stepper" -> {
                    // A stepper whose action content is missing or of another class falls back to
                    // the normal type.
                    val stepperActionContent = contentDataOptions.content?.action?.content as? StepperActionContent

                    stepperActionContent?.let {
                        ZiaStepperInteractiveType(maxValue = it.maxValue, defaultValue = it.initValue)
                    } ?: ZiaNormalInteractiveType()
                }

                "textBox" -> {
                    ZiaTextBoxInteractiveType()
                }

                else -> {
                    ZiaNormalInteractiveType()
                }
            }

        @JvmStatic
        fun toNonInteractiveCardType(respData: ZiaBotCardSegmentResponse): ZiaInteractiveChildTypes = run {
            when (val content = respData.content) {
                is ZiaBotCardSegmentContentResponse -> {
                    // Return non interactive type
                    respData.type?.let {
                        ZiaCardNonInteractiveType(
                            type = it,
                            zia_card_item = ZiaCardItem(
                                margin = content.margin,
                                items = content.items?.mapNotNull { itemData ->
                                    val key = itemData.key
                                    val value = itemData.value
                                    if (key != null && value != null) {
                                        ZiaCardItemContent(
                                            key = key,
                                            value = value
                                        )
                                    } else {
                                        null
                                    }
                                },
                                textData = null
                            )
                        )
                    }
                }

                is TextData -> {
                    // Return text card
                    respData.type?.let {
                        ZiaCardNonInteractiveType(
                            type = it,
                            zia_card_item = ZiaCardItem(
                                margin = null,
                                items = null,
                                textData = content
                            )
                        )
                    }
                }

                else -> null
            }
        } ?: ZiaNormalInteractiveType()

        @JvmStatic
        fun containsCurrentUser(list: List<EventUser>?): Boolean {
            if (list != null) {
                for (user in list) {
                    if (NavigationHelper.isCurrentUser(user.clientId, user.userId)) {
                        return true
                    }
                }
            }
            return false
        }
    }
}

/*
 * The failed-message and server-message mappings above were written against another version of
 * the UI kit's data classes and name their fields differently (timeStampLong, seen, uniqueID,
 * bgColor, ...). The functions below take those names and build the UI kit's classes, so the
 * mappings keep their own spelling. Fields of that version with no counterpart in the UI kit
 * (sequenceNumber, controlColor, isChatV1, clickable, shouldDownloadMedia, the journey bubble's
 * leftIconData) are accepted and not stored. The flags named hideTimeAndStatus and
 * isTimestampEnabled already hold the "show the time" value when they are passed in.
 */

private fun getDateInString(timestamp: Long): String = timestamp.getDateInString()

private val MessageSectionManager.list get() = sections

private fun MessageSectionManager.getSectionForItem(item: MessageSectionItem) =
    sections.find { it.contains(item.chatCollectionData.messageId) }

private var ChatCollectionData.lastMessageInCollection: Boolean?
    get() = isLastMessageInCollection
    set(value) { isLastMessageInCollection = value }

private var ChatCollectionData.lastMessageInWindow: Boolean?
    get() = isLastMessageInWindow
    set(value) { isLastMessageInWindow = value }

private val ZiaMessageQueueData.messageText get() = text

private fun ChatSDKMainActivityRepo.addRenderingItem(item: MessageSectionItem) = findMessageSection(item)

private fun SnippetDataMapper.areAllSnippetsSupported(list: List<SnippetResponseData>?) =
    list.areAllSnippetsSupported()

// Only the rendered snippet items are kept, which is every item mapSnippets produces.
private fun SnippetDataMapper.mapSnippetsWithDefaults(
    list: List<SnippetResponseData>?,
    messageId: String?,
    isSelfMessage: Boolean = false,
    dpToPX: Int = 0
): List<UniversalRvData> = mapSnippets(list, messageId, isSelfMessage, dpToPX).filterIsInstance<UniversalRvData>()

private fun MessageSectionItem(data: ChatCollectionData) = MessageSectionItem(chatCollectionData = data)

private fun ChatSectionHeaderData(sectionHeaderDate: String, isFirst: Boolean) =
    ChatSectionHeaderData(date = sectionHeaderDate, shouldAddTopMargin = isFirst)

private fun TextData(text: String?, colorData: ColorData?) = TextData(text = text, color = colorData)

private fun IconData(code: String?, colorData: ColorData?) = IconData(code = code, color = colorData)

private fun ImageData(url: String?, width: Int?, height: Int?, imageId: String?) =
    ImageData(url = url, width = width, height = height, mediaId = imageId)

private fun ZiaLabelText(textData: TextData) = ZiaLabelText(variant = null, textData = textData)

// The failed-message form names the client id, user id, name and picture of the owner.
private fun OwnerData(
    ownerType: OwnerType,
    clientId: Int,
    userId: String,
    clientName: TextData?,
    clientProfilePic: ImageData? = null
) = OwnerData(ownerType = ownerType, ownerClientId = clientId, ownerId = userId, ownerName = clientName, ownerPicture = clientProfilePic)

// The server form passes the sender's picture url and designation as plain strings.
private fun OwnerData(
    ownerType: OwnerType,
    ownerClientId: Int,
    ownerId: String,
    senderInfoId: String?,
    senderImage: String?,
    ownerName: TextData?,
    designation: String?
) = OwnerData(
    ownerType, ownerClientId, ownerId, senderInfoId, senderImage?.let { ImageData(url = it) }, ownerName,
    designation?.let { TextData(text = it) }
)

private fun ReplyData(
    replyId: String,
    replyOwnerData: OwnerData?,
    leftLabel: IconData?,
    text: TextData,
    thumbnail: ImageData?,
    replyBgColor: ColorData?,
    verticalSeparatorColor: ColorData?,
    horizontalSeparatorColor: ColorData?
) = ReplyData(
    internalMessageId = replyId, sender = replyOwnerData, leftIcon = leftLabel, message = text, thumbImage = thumbnail,
    bgColor = replyBgColor, verticalSeparatorColor = verticalSeparatorColor, horizontalSeparatorColor = horizontalSeparatorColor
)

private fun ZiaBaseMetaData(ttl: Long, value: String?, isPrimaryZiaMessage: Boolean, ziaOptionData: Any?) =
    ZiaBaseMetaData(
        ttl = ttl, associatedParentInternalMessageId = value, isPrimaryZiaMessage = isPrimaryZiaMessage,
        ziaOptionData = ziaOptionData
    )

private fun ZiaInteractiveChildOptions(visible: Boolean, options: List<ZiaInteractiveChildData>) =
    ZiaInteractiveChildOptions(visibility = visible, children = options)

private fun ZiaInteractiveChildContent(labels: List<ZiaLabelText>, items: List<UniversalRvData>?) =
    ZiaInteractiveChildContent(labels = labels, snippets = items)

private fun ZiaInteractiveChildData(
    viewId: Long,
    valueId: String,
    content: ZiaInteractiveChildContent,
    type: ZiaInteractiveChildTypes,
    action: Any?,
    buttons: List<ButtonData>? = null,
    secondaryClickActions: List<ActionItemData>? = null
) = ZiaInteractiveChildData(
    type = type, id = viewId, valueId = valueId, content = content, action = action, buttonsData = buttons,
    secondaryClickActions = secondaryClickActions
)

private fun ZiaCardNonInteractiveType(type: String, zia_card_item: ZiaCardItem) =
    ZiaCardNonInteractiveType(cardType = type, cardContent = zia_card_item)

private fun ZiaCardItem(margin: String?, items: List<ZiaCardItemContent>?, textData: TextData?) =
    ZiaCardItem(margin = margin, items = items, content = textData)

private fun BaseChatSnippetBubbleConfig(spacingConfigData: SpacingConfigData?, borderData: Border?) =
    BaseChatSnippetBubbleConfig(spacingConfigData = spacingConfigData, border = borderData)

// Server form of an email attachment.
@Suppress("UNUSED_PARAMETER")
private fun ChatGenericMediaData(
    messageId: String,
    mediaType: MediaType,
    mediaBgImage: ImageData?,
    fileName: String?,
    isDownloading: Boolean,
    mediaId: String?,
    mediaUrl: String,
    mediaMetaData: MediaMetaData?,
    shouldDownloadMedia: Boolean
) = ChatGenericMediaData(
    index = messageId, mediaType = mediaType, icon = mediaBgImage, fileName = fileName, isDownloading = isDownloading,
    path = mediaUrl, key = mediaId, mediaMetaData = mediaMetaData
)

// Queued email form of an attachment.
@Suppress("UNUSED_PARAMETER")
private fun ChatGenericMediaData(
    index: String,
    mediaType: MediaType,
    icon: ImageData?,
    fileName: String?,
    isDownloading: Boolean,
    metaData: MediaMetaData?,
    uri: String,
    mediaKey: String?,
    clickable: Boolean
) = ChatGenericMediaData(
    index = index, mediaType = mediaType, icon = icon, fileName = fileName, isDownloading = isDownloading,
    path = uri, key = mediaKey, mediaMetaData = metaData
)

/* Server forms of the bubbles (toMessageSectionItem). */

private fun TextBubbleData(
    text: TextData,
    linkAttributesColorData: ColorData?,
    isShortMessage: Boolean,
    messageId: String,
    internalMessageId: String?,
    timeString: TextData?,
    timeStampLong: Long,
    owner: OwnerData?,
    replyData: ReplyData?,
    deliveryStatus: DeliveryStatus?,
    iconColorData: ColorData?,
    reactionBaseData: BaseReactionData?,
    seen: Boolean?,
    backgroundColor: ColorData?,
    borderColor: ColorData?,
    hideTimeAndStatus: Boolean,
    showBlueTick: Boolean,
    isChatV2: Boolean,
    messageExtensionData: ChatMessageExtensionData?,
    leftIcon: IconData? = null,
    leftIconData: IconData? = null,
    leftIconPopUp: AlertData? = null,
    bottomContainer: BubbleBottomContainerData? = null,
    headerLabel: TextData? = null
) = TextBubbleData(
    text = text, linkColor = linkAttributesColorData, isExpanded = isShortMessage, messageId = messageId,
    internalMessageId = internalMessageId, timeData = timeString, timestamp = timeStampLong, owner = owner,
    replyData = replyData, deliveryStatus = deliveryStatus, deliveryStatusColor = iconColorData,
    leftIcon = leftIconData, bubbleReactionIcon = reactionBaseData, hasPrimaryUserRead = seen,
    bubbleLeftIcon = leftIcon, bubbleLeftIconPopUp = leftIconPopUp, bottomContainerData = bottomContainer,
    bubbleColor = backgroundColor, strokeColor = borderColor, shouldShowTimestamp = hideTimeAndStatus,
    shouldShowReadStatus = showBlueTick, shouldShowHeader = isChatV2, subtitle = headerLabel,
    messageExtensionData = messageExtensionData
)

private fun ImageBubbleData(
    imageData: ImageData,
    imageNetworkState: ImageNetworkState,
    shouldDownloadImage: Boolean?,
    captionTextData: TextData?,
    linkAttributesColorData: ColorData?,
    isShortMessage: Boolean,
    messageId: String,
    internalMessageId: String?,
    timeString: TextData?,
    timeStampLong: Long,
    owner: OwnerData?,
    replyData: ReplyData?,
    deliveryStatus: DeliveryStatus?,
    iconColorData: ColorData?,
    reactionBaseData: BaseReactionData?,
    metaData: MediaMetaData?,
    seen: Boolean?,
    backgroundColor: ColorData?,
    localMediaType: LocalMediaType,
    hideTimeAndStatus: Boolean,
    borderColor: ColorData?,
    showBlueTick: Boolean,
    isChatV2: Boolean,
    headerLabel: TextData?,
    messageExtensionData: ChatMessageExtensionData?,
    mediaId: String? = null,
    latitude: Double? = null,
    longitude: Double? = null,
    leftIcon: IconData? = null,
    leftIconPopUp: AlertData? = null,
    bottomContainer: BubbleBottomContainerData? = null
) = ImageBubbleData(
    image = imageData, imageNetworkState = imageNetworkState, shouldDownload = shouldDownloadImage,
    text = captionTextData, linkColor = linkAttributesColorData, isExpanded = isShortMessage, messageId = messageId,
    internalMessageId = internalMessageId, timeData = timeString, timestamp = timeStampLong, owner = owner,
    replyData = replyData, deliveryStatus = deliveryStatus, deliveryStatusColor = iconColorData,
    bubbleReactionIcon = reactionBaseData, imageBubbleMetaData = metaData, hasPrimaryUserRead = seen,
    locationLatitude = latitude, locationLongitude = longitude, bubbleLeftIcon = leftIcon,
    bubbleLeftIconPopUp = leftIconPopUp, bottomContainerData = bottomContainer, bubbleColor = backgroundColor,
    key = mediaId, localMediaType = localMediaType, strokeColor = borderColor, shouldShowTimestamp = hideTimeAndStatus,
    shouldShowReadStatus = showBlueTick, shouldShowHeader = isChatV2, subtitle = headerLabel,
    messageExtensionData = messageExtensionData
)

@Suppress("UNUSED_PARAMETER")
private fun WebViewBubbleData(
    emailAttachments: List<ChatGenericMediaData>?,
    htmlData: String?,
    spanned: Spanned?,
    htmlMaxLines: Int?,
    textData: TextData?,
    linkAttributesColorData: ColorData?,
    isShortMessage: Boolean,
    messageId: String,
    internalMessageId: String?,
    timeString: TextData?,
    timeStampLong: Long,
    owner: OwnerData?,
    replyData: ReplyData?,
    deliveryStatus: DeliveryStatus?,
    iconColorData: ColorData?,
    reactionBaseData: BaseReactionData?,
    seen: Boolean?,
    leftIcon: IconData?,
    leftIconPopUp: AlertData?,
    bottomContainer: BubbleBottomContainerData?,
    backgroundColor: ColorData?,
    isChatV1: Boolean,
    hideTimeAndStatus: Boolean,
    borderColor: ColorData?,
    showBlueTick: Boolean,
    isChatV2: Boolean,
    headerLabel: TextData?,
    messageExtensionData: ChatMessageExtensionData?
) = WebViewBubbleData(
    mediaList = emailAttachments, htmlString = htmlData, richText = spanned, maxLines = htmlMaxLines, text = textData,
    linkColor = linkAttributesColorData, isExpanded = isShortMessage, messageId = messageId,
    internalMessageId = internalMessageId, timeData = timeString, timestamp = timeStampLong, owner = owner,
    replyData = replyData, deliveryStatus = deliveryStatus, deliveryStatusColor = iconColorData,
    bubbleReactionIcon = reactionBaseData, hasPrimaryUserRead = seen, bubbleLeftIcon = leftIcon,
    bubbleLeftIconPopUp = leftIconPopUp, bottomContainerData = bottomContainer, bubbleColor = backgroundColor,
    strokeColor = borderColor, shouldShowTimestamp = hideTimeAndStatus, shouldShowReadStatus = showBlueTick,
    shouldShowHeader = isChatV2, subtitle = headerLabel, messageExtensionData = messageExtensionData
)

private fun AudioBubbleData(
    messageMetaData: MediaMetaData?,
    audioUrl: String,
    captionData: TextData?,
    linkAttributesColorData: ColorData?,
    isShortMessage: Boolean,
    reactionBaseData: BaseReactionData?,
    replyData: ReplyData?,
    deliveryStatus: DeliveryStatus?,
    iconColorData: ColorData?,
    seen: Boolean?,
    messageId: String,
    internalMessageId: String?,
    owner: OwnerData?,
    timeString: TextData?,
    timeStampLong: Long,
    leftIcon: IconData?,
    leftIconPopUp: AlertData?,
    bottomContainer: BubbleBottomContainerData?,
    backgroundColor: ColorData?,
    mediaId: String?,
    audioColorData: ColorData?,
    borderColor: ColorData?,
    hideTimeAndStatus: Boolean,
    showBlueTick: Boolean,
    isChatV2: Boolean,
    headerLabel: TextData?,
    messageExtensionData: ChatMessageExtensionData?
) = AudioBubbleData(
    audioMetaData = messageMetaData, path = audioUrl, text = captionData, linkColor = linkAttributesColorData,
    isExpanded = isShortMessage, bubbleReactionIcon = reactionBaseData, replyData = replyData,
    deliveryStatus = deliveryStatus, deliveryStatusColor = iconColorData, hasPrimaryUserRead = seen,
    messageId = messageId, internalMessageId = internalMessageId, owner = owner, timeData = timeString,
    timestamp = timeStampLong, bubbleLeftIcon = leftIcon, bubbleLeftIconPopUp = leftIconPopUp,
    bottomContainerData = bottomContainer, bubbleColor = backgroundColor, key = mediaId,
    controlsColorData = audioColorData, strokeColor = borderColor, shouldShowTimestamp = hideTimeAndStatus,
    shouldShowReadStatus = showBlueTick, shouldShowHeader = isChatV2, subtitle = headerLabel,
    messageExtensionData = messageExtensionData
)

private fun DocBubbleData(
    locationUrl: String,
    captionData: TextData?,
    linkAttributesColorData: ColorData?,
    isShortMessage: Boolean,
    reactionBaseData: BaseReactionData?,
    replyData: ReplyData?,
    deliveryStatus: DeliveryStatus?,
    iconColorData: ColorData?,
    seen: Boolean?,
    messageId: String,
    internalMessageId: String?,
    owner: OwnerData?,
    timeString: TextData?,
    timeStampLong: Long,
    leftIcon: IconData?,
    leftIconPopUp: AlertData?,
    bottomContainer: BubbleBottomContainerData?,
    backgroundColor: ColorData?,
    mediaId: String?,
    accentColorData: ColorData?,
    bubbleImage: ImageData?,
    docTitle: TextData?,
    metaData: MediaMetaData?,
    borderColor: ColorData?,
    hideTimeAndStatus: Boolean,
    showBlueTick: Boolean,
    isChatV2: Boolean,
    headerLabel: TextData?,
    messageExtensionData: ChatMessageExtensionData?
) = DocBubbleData(
    path = locationUrl, text = captionData, linkColor = linkAttributesColorData, isExpanded = isShortMessage,
    bubbleReactionIcon = reactionBaseData, replyData = replyData, deliveryStatus = deliveryStatus,
    deliveryStatusColor = iconColorData, hasPrimaryUserRead = seen, messageId = messageId,
    internalMessageId = internalMessageId, owner = owner, timeData = timeString, timestamp = timeStampLong,
    bubbleLeftIcon = leftIcon, bubbleLeftIconPopUp = leftIconPopUp, bottomContainerData = bottomContainer,
    bubbleColor = backgroundColor, key = mediaId, progressColorData = accentColorData, icon = bubbleImage,
    displayFileName = docTitle, docMediaData = metaData, strokeColor = borderColor,
    shouldShowTimestamp = hideTimeAndStatus, shouldShowReadStatus = showBlueTick, shouldShowHeader = isChatV2,
    subtitle = headerLabel, messageExtensionData = messageExtensionData
)

private fun SystemMessageType1Data(
    systemMessageTextData: TextData,
    linkAttributesColorData: ColorData?,
    messageId: String,
    internalMessageId: String?,
    owner: OwnerData?,
    timeStampLong: Long,
    seen: Boolean?,
    systemMessageColor: ColorData?
) = SystemMessageType1Data(
    message = systemMessageTextData, linkColor = linkAttributesColorData, backgroundColor = systemMessageColor,
    messageId = messageId, internalMessageId = internalMessageId, owner = owner, timestamp = timeStampLong,
    hasPrimaryUserRead = seen
)

private fun SeparatorMessageType1Data(
    separatorSubTextData: TextData,
    separatorColor: ColorData?,
    messageId: String,
    internalMessageId: String?,
    owner: OwnerData?,
    timeStampLong: Long,
    seen: Boolean?
) = SeparatorMessageType1Data(
    message = separatorSubTextData, backgroundColor = separatorColor, messageId = messageId,
    internalMessageId = internalMessageId, owner = owner, timestamp = timeStampLong, hasPrimaryUserRead = seen
)

private fun SnippetMessageData(
    messageId: String,
    internalMessageId: String?,
    owner: OwnerData?,
    timeStampLong: Long,
    seen: Boolean?
) = SnippetMessageData(
    messageId = messageId, internalMessageId = internalMessageId, owner = owner, timestamp = timeStampLong,
    hasPrimaryUserRead = seen
)

private fun ZiaBaseChatBubbleData(
    interactiveOptions: ZiaInteractiveChildOptions,
    labels: List<ZiaLabelText>,
    buttons: List<ButtonData>?,
    ttl: Long,
    messageId: String,
    internalMessageId: String?,
    timeStampLong: Long,
    timeString: TextData?,
    owner: OwnerData?,
    reactionBaseData: BaseReactionData?,
    backgroundColor: ColorData?,
    borderColor: ColorData?,
    hideTimeAndStatus: Boolean,
    showBlueTick: Boolean,
    messageExtensionData: ChatMessageExtensionData?,
    responseMessageUrl: String? = null
) = ZiaBaseChatBubbleData(
    topLevelMessages = labels, buttonsData = buttons, interactiveChildOptions = interactiveOptions, ttl = ttl,
    type = responseMessageUrl, messageId = messageId, internalMessageId = internalMessageId, owner = owner,
    timeData = timeString, timestamp = timeStampLong, bubbleReactionIcon = reactionBaseData,
    bubbleColor = backgroundColor, strokeColor = borderColor, shouldShowTimestamp = hideTimeAndStatus,
    shouldShowReadStatus = showBlueTick, messageExtensionData = messageExtensionData
)

private fun ZiaImageChatBubbleData(
    interactiveOptions: ZiaInteractiveChildOptions,
    labels: List<ZiaLabelText>,
    buttons: List<ButtonData>?,
    ttl: Long,
    messageId: String,
    internalMessageId: String?,
    timeStampLong: Long,
    timeString: TextData?,
    owner: OwnerData?,
    reactionBaseData: BaseReactionData?,
    backgroundColor: ColorData?,
    imageData: ImageData,
    imageNetworkState: ImageNetworkState,
    localMediaType: LocalMediaType,
    mediaId: String?,
    shouldDownloadImage: Boolean?,
    metaData: MediaMetaData?,
    borderColor: ColorData?,
    hideTimeAndStatus: Boolean,
    showBlueTick: Boolean,
    messageExtensionData: ChatMessageExtensionData?,
    responseMessageUrl: String? = null
) = ZiaImageChatBubbleData(
    topLevelMessages = labels, buttonsData = buttons, interactiveChildOptions = interactiveOptions, ttl = ttl,
    type = responseMessageUrl, messageId = messageId, internalMessageId = internalMessageId, owner = owner,
    timeData = timeString, timestamp = timeStampLong, bubbleReactionIcon = reactionBaseData,
    bubbleColor = backgroundColor, image = imageData, imageNetworkState = imageNetworkState, key = mediaId,
    localMediaType = localMediaType, shouldDownload = shouldDownloadImage, imageBubbleMetaData = metaData,
    strokeColor = borderColor, shouldShowTimestamp = hideTimeAndStatus, shouldShowReadStatus = showBlueTick,
    messageExtensionData = messageExtensionData
)

@Suppress("UNUSED_PARAMETER")
private fun JourneyMessageBubbleData(
    replyData: ReplyData?,
    messageId: String,
    messageExtensionData: ChatMessageExtensionData?,
    internalMessageId: String?,
    hideTimeAndStatus: Boolean,
    owner: OwnerData?,
    timeString: TextData?,
    timeStampLong: Long,
    backgroundColor: ColorData?,
    borderColor: ColorData?,
    reactionBaseData: BaseReactionData?,
    showBlueTick: Boolean,
    isChatV2: Boolean,
    interactiveOptions: ZiaInteractiveChildOptions?,
    ttl: Long,
    leftIconData: IconData?,
    seen: Boolean?,
    containerLayoutConfigData: LayoutConfigData?,
    baseChatSnippetBubbleConfig: BaseChatSnippetBubbleConfig?,
    pageId: String?,
    journeyId: String?,
    journeyVariableId: String?,
    chatSessionId: String?,
    headerSnippet: UniversalRvData?
) = JourneyMessageBubbleData(
    replyData = replyData, interactiveChildOptions = interactiveOptions, ttl = ttl, bubbleReactionIcon = reactionBaseData,
    bubbleColor = backgroundColor, strokeColor = borderColor, shouldShowTimestamp = hideTimeAndStatus,
    shouldShowReadStatus = showBlueTick, shouldShowHeader = isChatV2, messageId = messageId,
    internalMessageId = internalMessageId, owner = owner, timeData = timeString, timestamp = timeStampLong,
    hasPrimaryUserRead = seen, interactiveOptionsLayoutConfig = containerLayoutConfigData,
    baseChatSnippetBubbleConfig = baseChatSnippetBubbleConfig, pageId = pageId, journeyId = journeyId,
    journeyVariableId = journeyVariableId, messageSessionId = chatSessionId,
    messageExtensionData = messageExtensionData, headerData = headerSnippet
)

private fun JourneyResponseMessageBubbleData(
    replyData: ReplyData?,
    messageId: String,
    internalMessageId: String?,
    hideTimeAndStatus: Boolean,
    owner: OwnerData?,
    messageTimeTextData: TextData?,
    timeStampLong: Long,
    backgroundColor: ColorData?,
    borderColor: ColorData?,
    showBlueTick: Boolean,
    isChatV2: Boolean,
    seen: Boolean?,
    items: List<UniversalRvData>?,
    baseChatSnippetBubbleConfig: BaseChatSnippetBubbleConfig?,
    chatSessionId: String?,
    messageExtensionData: ChatMessageExtensionData?
) = JourneyResponseMessageBubbleData(
    replyData = replyData, bubbleColor = backgroundColor, strokeColor = borderColor,
    shouldShowTimestamp = hideTimeAndStatus, shouldShowReadStatus = showBlueTick, shouldShowHeader = isChatV2,
    messageId = messageId, internalMessageId = internalMessageId, owner = owner, timeData = messageTimeTextData,
    timestamp = timeStampLong, hasPrimaryUserRead = seen, curatedSnippets = items,
    baseChatSnippetBubbleConfig = baseChatSnippetBubbleConfig, messageSessionId = chatSessionId,
    messageExtensionData = messageExtensionData
)

private fun CallMessageBubbleData(
    id: String?,
    bgColor: ColorData?,
    participants: TextData?,
    status: TextData?,
    type: String?,
    image: ImageData?,
    replyData: ReplyData?,
    deliveryStatus: DeliveryStatus?,
    hideTimeAndStatus: Boolean,
    iconColorData: ColorData?,
    leftIcon: IconData?,
    reactionBaseData: BaseReactionData?,
    leftIconPopUp: AlertData?,
    bottomContainer: BubbleBottomContainerData?,
    backgroundColor: ColorData?,
    borderColor: ColorData?,
    showBlueTick: Boolean,
    isChatV2: Boolean,
    headerLabel: TextData?,
    chatSessionId: String?,
    messageExtensionData: ChatMessageExtensionData?,
    messageId: String,
    internalMessageId: String?,
    owner: OwnerData?,
    timeString: TextData?,
    timeStampLong: Long
) = CallMessageBubbleData(
    id = id, bgColor = bgColor, participantsText = participants, statusText = status, callType = type,
    imageData = image, replyData = replyData, deliveryStatus = deliveryStatus, bubbleLeftIcon = leftIcon,
    bubbleReactionIcon = reactionBaseData, bubbleLeftIconPopUp = leftIconPopUp, bottomContainerData = bottomContainer,
    bubbleColor = backgroundColor, strokeColor = borderColor, deliveryStatusColor = iconColorData,
    shouldShowTimestamp = hideTimeAndStatus, shouldShowReadStatus = showBlueTick, shouldShowHeader = isChatV2,
    subtitle = headerLabel, messageSessionId = chatSessionId, messageExtensionData = messageExtensionData,
    messageId = messageId, internalMessageId = internalMessageId, owner = owner, timeData = timeString,
    timestamp = timeStampLong
)

/*
 * Failed-message forms of the bubbles (buildFailedMessageItems). These messages never reached the
 * server, so they have no internal id and no read state; links take the colour of the owner's side.
 */

@Suppress("UNUSED_PARAMETER")
private fun TextBubbleData(
    uniqueID: String,
    sequenceNumber: Long?,
    text: TextData,
    bgColor: ColorData?,
    isToBeTruncated: Boolean,
    replyData: ReplyData?,
    owner: OwnerData,
    timestamp: TextData?,
    timestampInMilliseconds: Long,
    deliveryStatus: DeliveryStatus?,
    statusIconColor: ColorData?,
    leftIcon: IconData?,
    borderColor: ColorData?,
    controlColor: ColorData?,
    isTimestampEnabled: Boolean,
    isBlueTickEnabled: Boolean,
    zia: ZiaBaseMetaData? = null,
    isChatV2: Boolean = false,
    senderName: TextData? = null
) = TextBubbleData(
    text = text, linkColor = ChatColorProvider.getLinkAttributesColor(owner.ownerType), isExpanded = isToBeTruncated,
    messageId = uniqueID, internalMessageId = null, timeData = timestamp, timestamp = timestampInMilliseconds,
    owner = owner, replyData = replyData, deliveryStatus = deliveryStatus, deliveryStatusColor = statusIconColor,
    hasPrimaryUserRead = null, ziaBaseMetaData = zia, bubbleLeftIcon = leftIcon, bubbleColor = bgColor,
    strokeColor = borderColor, shouldShowTimestamp = isTimestampEnabled, shouldShowReadStatus = isBlueTickEnabled,
    shouldShowHeader = isChatV2, subtitle = senderName
)

@Suppress("UNUSED_PARAMETER")
private fun ImageBubbleData(
    image: ImageData,
    imageNetworkState: ImageNetworkState,
    caption: TextData?,
    bgColor: ColorData?,
    isToBeTruncated: Boolean,
    replyData: ReplyData?,
    uniqueID: String,
    sequenceNumber: Long?,
    owner: OwnerData,
    timestamp: TextData?,
    timestampInMilliseconds: Long,
    deliveryStatus: DeliveryStatus?,
    statusIconColor: ColorData?,
    zia: ZiaBaseMetaData?,
    leftIcon: IconData?,
    localMediaType: LocalMediaType,
    borderColor: ColorData?,
    controlColor: ColorData?,
    isTimestampEnabled: Boolean,
    isBlueTickEnabled: Boolean,
    isChatV2: Boolean,
    senderName: TextData?,
    fileMetaData: MediaMetaData? = null,
    fileUniqueId: String? = null,
    processed: Boolean = false,
    actionLatitude: Double? = null,
    actionLongitude: Double? = null
) = ImageBubbleData(
    image = image, imageNetworkState = imageNetworkState, text = caption,
    linkColor = ChatColorProvider.getLinkAttributesColor(owner.ownerType), isExpanded = isToBeTruncated,
    messageId = uniqueID, internalMessageId = null, timeData = timestamp, timestamp = timestampInMilliseconds,
    owner = owner, replyData = replyData, deliveryStatus = deliveryStatus, deliveryStatusColor = statusIconColor,
    imageBubbleMetaData = fileMetaData, hasPrimaryUserRead = null, ziaBaseMetaData = zia,
    locationLatitude = actionLatitude, locationLongitude = actionLongitude, bubbleLeftIcon = leftIcon,
    bubbleColor = bgColor, key = fileUniqueId, localMediaType = localMediaType, processed = processed,
    strokeColor = borderColor, shouldShowTimestamp = isTimestampEnabled, shouldShowReadStatus = isBlueTickEnabled,
    shouldShowHeader = isChatV2, subtitle = senderName
)

@Suppress("UNUSED_PARAMETER")
private fun AudioBubbleData(
    fileMetaData: MediaMetaData?,
    audioUri: String,
    caption: TextData?,
    bgColor: ColorData?,
    isToBeTruncated: Boolean,
    replyData: ReplyData?,
    uniqueID: String,
    sequenceNumber: Long?,
    owner: OwnerData,
    timestamp: TextData?,
    timestampInMilliseconds: Long,
    deliveryStatus: DeliveryStatus?,
    statusIconColor: ColorData?,
    zia: ZiaBaseMetaData?,
    leftIcon: IconData?,
    borderColor: ColorData?,
    controlColor: ColorData?,
    isTimestampEnabled: Boolean,
    isBlueTickEnabled: Boolean,
    isChatV2: Boolean,
    audioColor: ColorData?,
    senderName: TextData?
) = AudioBubbleData(
    audioMetaData = fileMetaData, path = audioUri, text = caption,
    linkColor = ChatColorProvider.getLinkAttributesColor(owner.ownerType), isExpanded = isToBeTruncated,
    replyData = replyData, deliveryStatus = deliveryStatus, deliveryStatusColor = statusIconColor,
    hasPrimaryUserRead = null, ziaBaseMetaData = zia, messageId = uniqueID, internalMessageId = null, owner = owner,
    timeData = timestamp, timestamp = timestampInMilliseconds, bubbleLeftIcon = leftIcon, bubbleColor = bgColor,
    controlsColorData = audioColor, strokeColor = borderColor, shouldShowTimestamp = isTimestampEnabled,
    shouldShowReadStatus = isBlueTickEnabled, shouldShowHeader = isChatV2, subtitle = senderName
)

@Suppress("UNUSED_PARAMETER")
private fun DocBubbleData(
    fileMetaData: MediaMetaData?,
    fileUri: String,
    caption: TextData?,
    bgColor: ColorData?,
    isToBeTruncated: Boolean,
    replyData: ReplyData?,
    uniqueID: String,
    sequenceNumber: Long?,
    owner: OwnerData,
    timestamp: TextData?,
    timestampInMilliseconds: Long,
    deliveryStatus: DeliveryStatus?,
    statusIconColor: ColorData?,
    zia: ZiaBaseMetaData?,
    leftIcon: IconData?,
    localMediaId: String?,
    borderColor: ColorData?,
    controlColor: ColorData?,
    isTimestampEnabled: Boolean,
    isBlueTickEnabled: Boolean,
    isChatV2: Boolean,
    senderName: TextData?,
    expandIcon: ImageData?,
    fileName: TextData?
) = DocBubbleData(
    path = fileUri, text = caption, linkColor = ChatColorProvider.getLinkAttributesColor(owner.ownerType),
    isExpanded = isToBeTruncated, replyData = replyData, deliveryStatus = deliveryStatus,
    deliveryStatusColor = statusIconColor, hasPrimaryUserRead = null, ziaBaseMetaData = zia, messageId = uniqueID,
    internalMessageId = null, owner = owner, timeData = timestamp, timestamp = timestampInMilliseconds,
    bubbleLeftIcon = leftIcon, bubbleColor = bgColor, key = localMediaId, progressColorData = controlColor,
    icon = expandIcon, displayFileName = fileName, docMediaData = fileMetaData, strokeColor = borderColor,
    shouldShowTimestamp = isTimestampEnabled, shouldShowReadStatus = isBlueTickEnabled, shouldShowHeader = isChatV2,
    subtitle = senderName
)

@Suppress("UNUSED_PARAMETER")
private fun AttachmentBubbleData(
    leftLabel: IconData?,
    replyData: ReplyData?,
    owner: OwnerData,
    uniqueID: String,
    sequenceNumber: Long?,
    uriList: List<Any>,
    isChatV1: Boolean,
    isToBeTruncated: Boolean,
    caption: TextData?,
    deliveryStatus: DeliveryStatus?,
    statusIconColor: ColorData?,
    zia: ZiaBaseMetaData?,
    timestamp: TextData?,
    timestampInMilliseconds: Long,
    bgColor: ColorData?,
    borderColor: ColorData?,
    controlColor: ColorData?,
    isTimestampEnabled: Boolean,
    isBlueTickEnabled: Boolean,
    zia_v2: ZiaBaseMetaData?,
    leftZiaIcon: IconData?,
    isChatV2: Boolean,
    senderName: TextData?
) = AttachmentBubbleData(
    replyData = replyData, deliveryStatus = deliveryStatus, isExpired = null, ziaBaseMetaData = zia_v2 ?: zia,
    bubbleLeftIcon = leftZiaIcon, bubbleLeftIconPopUp = null, bubbleColor = bgColor,
    deliveryStatusColor = statusIconColor, messageId = uniqueID, internalMessageId = null, owner = owner,
    timeData = timestamp, timestamp = timestampInMilliseconds, hasPrimaryUserRead = null,
    mediaList = uriList.filterIsInstance<ChatGenericMediaData>(), text = caption, isExpanded = isToBeTruncated,
    leftIcon = leftLabel, linkColor = ChatColorProvider.getLinkAttributesColor(owner.ownerType),
    strokeColor = borderColor, shouldShowTimestamp = isTimestampEnabled, shouldShowReadStatus = isBlueTickEnabled,
    shouldShowHeader = isChatV2, subtitle = senderName
)

@Suppress("UNUSED_PARAMETER")
private fun JourneyResponseMessageBubbleData(
    submitLeftIcon: IconData?,
    leftLabel: IconData?,
    replyData: ReplyData?,
    zia: ZiaBaseMetaData?,
    uniqueID: String,
    sequenceNumber: Long?,
    owner: OwnerData,
    deliveryStatus: DeliveryStatus?,
    statusIconColor: ColorData?,
    timestamp: TextData?,
    timestampInMilliseconds: Long,
    mappedFormData: List<UniversalRvData>?,
    rawFormData: SnippetResponseData?,
    actionApiCall: ApiCallActionData?,
    payloadArgs: HashMap<String, String>?,
    baseChatSnippetBubbleConfig: BaseChatSnippetBubbleConfig?,
    bgColor: ColorData?,
    borderColor: ColorData?,
    isTimestampEnabled: Boolean,
    isBlueTickEnabled: Boolean,
    isChatV2: Boolean
) = JourneyResponseMessageBubbleData(
    replyData = replyData, deliveryStatus = deliveryStatus, ziaBaseMetaData = zia, bubbleLeftIcon = submitLeftIcon,
    bubbleColor = bgColor, strokeColor = borderColor, deliveryStatusColor = statusIconColor,
    shouldShowTimestamp = isTimestampEnabled, shouldShowReadStatus = isBlueTickEnabled, shouldShowHeader = isChatV2,
    messageId = uniqueID, internalMessageId = null, owner = owner, timeData = timestamp,
    timestamp = timestampInMilliseconds, hasPrimaryUserRead = null, curatedSnippets = mappedFormData,
    formData = rawFormData, apiCallActionData = actionApiCall, payloadArgs = payloadArgs,
    baseChatSnippetBubbleConfig = baseChatSnippetBubbleConfig
)
