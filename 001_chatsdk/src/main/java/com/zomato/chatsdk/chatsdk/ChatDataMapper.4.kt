/*
 * Turns one server MessageBody into the MessageSectionItem the chat window renders, picking the
 * bubble model from the runtime class of the decoded content. One method does all of it. It first
 * rejects messages that lack sender ids, message id or timestamp. It then works out the shared
 * values once (owner, delivery status, seen flag, reply preview, colours, display flags, extension
 * data) and hands them to whichever branch matches. Reply previews come from calling the same
 * method on the parent message. Content that matches no branch, and bot payloads that fail their
 * checks, is logged and mapped to null.
 */
package com.zomato.chatsdk.chatsdk

import android.os.Build
import android.text.Html
import android.text.Spanned
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.network.response.AudioMessageData
import com.zomato.chatsdk.chatcorekit.network.response.CallMessageResponse
import com.zomato.chatsdk.chatcorekit.network.response.ChatSnippetResponseData
import com.zomato.chatsdk.chatcorekit.network.response.DataMessageResponse
import com.zomato.chatsdk.chatcorekit.network.response.DocumentMessageData
import com.zomato.chatsdk.chatcorekit.network.response.EmailMessageData
import com.zomato.chatsdk.chatcorekit.network.response.ImageMessageData
import com.zomato.chatsdk.chatcorekit.network.response.InteractiveJourneyMessageResponse
import com.zomato.chatsdk.chatcorekit.network.response.LocationMessageData
import com.zomato.chatsdk.chatcorekit.network.response.MessageBody
import com.zomato.chatsdk.chatcorekit.network.response.SeparatorMessageData
import com.zomato.chatsdk.chatcorekit.network.response.SnippetMessageResponse
import com.zomato.chatsdk.chatcorekit.network.response.SystemMessageTextData
import com.zomato.chatsdk.chatcorekit.network.response.TextMessageData
import com.zomato.chatsdk.chatcorekit.network.response.UnSupportedBubbleType
import com.zomato.chatsdk.chatcorekit.network.response.VideoMessageData
import com.zomato.chatsdk.chatcorekit.network.response.ZiaBotCardResponse
import com.zomato.chatsdk.chatcorekit.network.response.ZiaBotQuestionResponse
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.chatuikit.chatwindow.MessageSectionItem
import com.zomato.chatsdk.chatuikit.data.AudioBubbleData
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.chatuikit.data.BaseChatSnippetBubbleConfig
import com.zomato.chatsdk.chatuikit.data.BaseReactionData
import com.zomato.chatsdk.chatuikit.data.BubbleBottomContainerData
import com.zomato.chatsdk.chatuikit.data.CallMessageBubbleData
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
import com.zomato.chatsdk.chatuikit.data.ZiaGenericInteractiveChildType
import com.zomato.chatsdk.chatuikit.data.ZiaImageChatBubbleData
import com.zomato.chatsdk.chatuikit.data.ZiaInteractiveChildContent
import com.zomato.chatsdk.chatuikit.data.ZiaInteractiveChildData
import com.zomato.chatsdk.chatuikit.data.ZiaInteractiveChildOptions
import com.zomato.chatsdk.chatuikit.data.ZiaLabelText
import com.zomato.chatsdk.chatuikit.helpers.DeliveryStatus
import com.zomato.chatsdk.chatuikit.helpers.MediaType
import com.zomato.chatsdk.chatuikit.helpers.createReadableTimeString
import com.zomato.chatsdk.chatuikit.helpers.getDateTimeInString
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.molecules.data.ChatGenericMediaData
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.chatsdk.repositories.ChatSDKMainActivityRepo
import com.zomato.chatsdk.utils.helpers.HtmlImageException
import com.zomato.chatsdk.utils.helpers.HtmlTagException
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.config.LayoutConfigData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.utils.dpToPX
import com.zomato.ui.atomiclib.utils.getSafely
import java.util.Locale

/**
 * Holds no state of its own besides the repository it is given. chatRepo is used only when a
 * snippet message is mapped, to register its snippets for expand and collapse handling. So mapping
 * such a message changes that repository, even when it is mapped only as the parent of a reply.
 */
class ChatDataMapper(val chatRepo: ChatSDKMainActivityRepo) {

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
                    if (isSelfMessage) null else messageBody.events?.readUsers.containsCurrentUser()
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
                                // The server type is upper-cased with the device's default locale
                                // before matching. "pdf" maps to PDF, an unknown value such as
                                // "zip" maps to DOCUMENT, and a null type also ends in DOCUMENT.
                                val mediaType = when (it.type?.uppercase(Locale.getDefault())) {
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
                                audioColorData = ChatColorProvider.getAudioColor(ownerType),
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
                                            ?: (ContextHolder.contextReference?.get()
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
                            text = (ContextHolder.contextReference?.get()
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
                                        type = it.toNonInteractiveCardType(),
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
                                                type = it.toNonInteractiveCardType(),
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
                                                type = it.toNonInteractiveCardType(),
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
                                            type = it.toInteractiveType(),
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
                                text = (ContextHolder.contextReference?.get()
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
                                snippets = SnippetDataMapper.mapSnippets(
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
                            val quickReplies = mutableListOf<Any?>()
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
                        val isChatV2 = isChatV2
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
}
