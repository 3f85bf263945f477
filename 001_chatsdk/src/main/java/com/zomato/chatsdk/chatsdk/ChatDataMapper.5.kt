/*
 * Records per-message journey node content in the repo's message store and changes bubble data of
 * stored messages in place. cacheJourneyContent branches on the decoded payload type and writes
 * into messageStore.dynamicNodeContents, keyed by internal message id. The other two methods look
 * up a message by internal id and change fields on its bubble data. The maps and bubble objects
 * live in chatRepo, so every change here is seen by any code that reads that store.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.chatcorekit.network.response.DataMessageResponse
import com.zomato.chatsdk.chatcorekit.network.response.DynamicNodeContent
import com.zomato.chatsdk.chatcorekit.network.response.InteractiveJourneyMessageResponse
import com.zomato.chatsdk.chatcorekit.network.response.MessageBody
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.chatuikit.data.ZiaBaseChatBubbleData
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.repositories.ChatSDKMainActivityRepo

// Caches journey content for messages, hides interactive options and clears
// the bottom container of a message.
class ChatDataMapper(
        @JvmField val chatRepo: ChatSDKMainActivityRepo
) {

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

}
