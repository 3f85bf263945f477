/*
 * Turns the repository's message sections into the flat, mixed-type item list the chat window
 * renders, and converts network responses into UI data for outgoing bubbles, queued email media
 * and Zia cards. buildChatListItems sorts chatRepo.messageStore.list in place, then walks each
 * section to emit an optional day header, each message's collection data and its snippets. A final
 * pass sets the lastMessageInCollection and lastMessageInWindow flags on the bubble objects
 * themselves, so the flags also change the objects held in the store. buildSingleItemList reads
 * the same store to decide whether one newly added message needs its own day header. The companion
 * functions are stateless apart from reading ChatConfig and the chat core init interface.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.chatcorekit.network.response.EventUser
import com.zomato.chatsdk.chatcorekit.network.response.MessageExtensionData
import com.zomato.chatsdk.chatcorekit.network.response.StepperActionContent
import com.zomato.chatsdk.chatcorekit.network.response.ZiaBotCardSegmentContentResponse
import com.zomato.chatsdk.chatcorekit.network.response.ZiaBotCardSegmentResponse
import com.zomato.chatsdk.chatcorekit.network.response.ZiaViewContentDataOptions
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.chatuikit.chatwindow.MessageSectionItem
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.chatuikit.data.ChatMessageExtensionData
import com.zomato.chatsdk.chatuikit.data.ChatSectionHeaderData
import com.zomato.chatsdk.chatuikit.data.LocalMediaType
import com.zomato.chatsdk.chatuikit.data.OwnerData
import com.zomato.chatsdk.chatuikit.data.OwnerType
import com.zomato.chatsdk.chatuikit.data.ReplyData
import com.zomato.chatsdk.chatuikit.data.TextBubbleData
import com.zomato.chatsdk.chatuikit.data.ZiaCardItem
import com.zomato.chatsdk.chatuikit.data.ZiaCardItemContent
import com.zomato.chatsdk.chatuikit.data.ZiaCardNonInteractiveType
import com.zomato.chatsdk.chatuikit.data.ZiaInteractiveChildTypes
import com.zomato.chatsdk.chatuikit.data.ZiaNormalInteractiveType
import com.zomato.chatsdk.chatuikit.data.ZiaRadioInteractiveChildType
import com.zomato.chatsdk.chatuikit.data.ZiaStepperInteractiveType
import com.zomato.chatsdk.chatuikit.data.ZiaTextBoxInteractiveType
import com.zomato.chatsdk.chatuikit.helpers.DeliveryStatus
import com.zomato.chatsdk.chatuikit.helpers.MediaType
import com.zomato.chatsdk.chatuikit.helpers.createReadableTimeString
import com.zomato.chatsdk.chatuikit.helpers.getDateInString
import com.zomato.chatsdk.chatuikit.helpers.getStartOfDayInMilliSec
import com.zomato.chatsdk.chatuikit.molecules.data.ChatGenericMediaData
import com.zomato.chatsdk.repositories.ChatSDKMainActivityRepo
import com.zomato.chatsdk.repositories.data.EmailMessagesQueueData
import com.zomato.chatsdk.repositories.data.SendingMessageClientData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.utils.getSafely
import java.util.Date

/**
 * Instance methods read and mutate chatRepo.messageStore, so callers share its section list and
 * bubble objects with this mapper.
 */
class ChatDataMapper(
    val chatRepo: ChatSDKMainActivityRepo,
) {
    /**
     * Output order is section header, then each message's collection data followed by its
     * snippets, then the next section; the returned list is new but its items are the store's
     * objects.
     */
    fun buildChatListItems(): ArrayList<Any> {
        // sort the list
        chatRepo.messageStore.list.sort()

        // Holds headers, bubbles and snippets together, which is why the element type is Any.
        val rvItems = ArrayList<Any>()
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

    companion object {
        @JvmStatic
        fun createTextBubbleData(
            message: String,
            messageId: String,
            replyData: ReplyData?,
            senderItem: SendingMessageClientData?,
        ): TextBubbleData {
            // The current time in milliseconds serves as the bubble's displayed timestamp and
            // actualMessageTimeStamp, while the messageId argument becomes the clientMessageId
            // field.
            val clientMessageId = System.currentTimeMillis()
            // Status ticks are shown when there is no window config or the blue-tick flag is not
            // explicitly false.
            val showStatus =
                (ChatConfig.chatWindowConfig == null || ChatConfig.chatWindowConfig?.blueTickDisplayEnabled != false)
            // The timestamp is hidden only when a config exists and explicitly disables it.
            val hideTS =
                ChatConfig.chatWindowConfig != null && ChatConfig.chatWindowConfig?.timestampDisplayEnabled == false

            // A blank owner name counts as missing, so no sender name TextData is built.
            val hasOwnerName = !senderItem?.ownerName.isNullOrBlank()
            val ownerNameData = if (hasOwnerName) {
                TextData(
                    senderItem?.ownerName,
                    ListFactory.senderNameColor()
                )
            } else {
                null
            }
            // The chat_v2 template takes the owner image and name from the init interface, hides
            // the timestamp and marks the bubble as commentary. senderName still uses
            // ownerNameData either way.
            val isChatV2Enabled = ChatConfig.chatWindowConfig?.templateType == "chat_v2"

            val ownerImageData =
                if (isChatV2Enabled) ChatCoreResourceUtils.getChatCoreInitInterface()?.getUserPhotoURL() else null
            val kitTextData = ListFactory.messageTextColor()
            val textData = TextData(
                message, kitTextData, null, null, null, null, null, null, null, null, null, null, null, 1, 2
            )
            val bubbleData = ListFactory.bubbleBackgroundColor()
            // Messages up to 512 characters are editable; a 513-character message is not.
            val isTextEditable = message.length <= 512

            return TextBubbleData(
                textData = textData,
                backgroundColor = bubbleData,
                isEditable = isTextEditable,
                extractedData = null,
                imageData = null,
                timestampTextData = TextData(
                    createReadableTimeString(clientMessageId),
                    ChatConfig.colorConfig?.messaging?.outgoingMessage?.timeLabelColor,
                    null, null, null, null, null, null, null, null, null, null, null, 1, 2
                ),
                actualMessageTimeStamp = clientMessageId,
                owner = OwnerData(
                    type = OwnerType.SENDER,
                    clientId = ChatCoreResourceUtils.getChatCoreInitInterface()?.getClientId() ?: 1,
                    userId = ChatCoreResourceUtils.getChatCoreInitInterface()?.getUserId() ?: "",
                    ownerImage = ownerImageData?.let { ImageData(it) },
                    ownerName = if (isChatV2Enabled) {
                        TextData(
                            ChatCoreResourceUtils.getChatCoreInitInterface()?.getUserName()
                        )
                    } else {
                        ownerNameData
                    }
                ),
                replyData = replyData,
                deliveryStatus = DeliveryStatus.SENDING,
                statusImageDataList = ListFactory.deliveryStatusColor(DeliveryStatus.SENDING),
                clientMessageId = messageId,
                bgColor = ListFactory.outgoingBgColor() ?: ListFactory.defaultBgColor(),
                textColor = ListFactory.outgoingTextColor(),
                showStatusImage = showStatus,
                showTimeStamp = !hideTS && !isChatV2Enabled,
                isCommentary = isChatV2Enabled,
                senderName = ownerNameData
            )
        }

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
                            LocalMediaType.WORD -> MediaType.WORD_DOCUMENT
                            LocalMediaType.POWERPOINT -> MediaType.PRESENTATION
                            LocalMediaType.TXT -> MediaType.TEXT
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
