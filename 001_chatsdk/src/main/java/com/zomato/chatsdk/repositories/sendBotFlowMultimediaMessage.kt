/*
 * Sends a bot-flow multimedia message. The ticketing flag picks one of two endpoint URLs, and a
 * MultimediaMessageBody is built from the queued message and optional metadata. The raw Retrofit
 * response goes back to the caller. As a suspend extension on ChatSDKMainActivityRepo, it uses
 * only that repo's chatCoreApiService and keeps no state of its own.
 */
package com.zomato.chatsdk.repositories

import com.zomato.chatsdk.chatcorekit.network.request.MultimediaMessageBody
import com.zomato.chatsdk.chatcorekit.network.request.ParentMessageRequest
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.repositories.data.EmailMessagesQueueData
import com.zomato.chatsdk.repositories.data.SendMessageQueueData
import com.zomato.ui.atomiclib.data.action.ApiCallActionResponse

import retrofit2.Response

suspend fun ChatSDKMainActivityRepo.sendBotFlowMultimediaMessage(
    isTicketing: Boolean,
    sendMessageQueueData: SendMessageQueueData,
    messageData: Any?,
    parentMessageId: String?,
    message: String?,
    contentType: String?,
    messagesList: ArrayList<Any?>
): Response<ApiCallActionResponse> {
    // Both branches feed the same service method, so ticketing and plain bot chats send one body
    // format and differ only in URL.
    val urlInput: String = if (isTicketing) {
        ChatCoreApiServiceEndPoints.SEND_NEW_BOT_FLOW_MULTIMEDIA_MESSAGE_TICKETING
    } else {
        ChatCoreApiServiceEndPoints.SEND_NEW_BOT_FLOW_MULTIMEDIA_MESSAGE
    }

    // The caption and every builder field are filled only when messageData is an
    // EmailMessagesQueueData with non-null builderData. Any other type, or null, leaves all of
    // them null.
    val body = MultimediaMessageBody(
        sendMessageQueueData.messageId,
        message,
        (messageData as? EmailMessagesQueueData)?.caption,
        contentType = contentType,
        messagesList = messagesList,
        clientId = sendMessageQueueData.sendingMessageClientData?.clientId,
        parent = parentMessageId?.let {
            ParentMessageRequest(parentId = it)
        },
        selectedDynamicNodeInternalMessageId = (messageData as? EmailMessagesQueueData)?.builderData?.selectedDynamicNodeInternalMessageId,
        pageId = (messageData as? EmailMessagesQueueData)?.builderData?.pageId,
        journeyId = (messageData as? EmailMessagesQueueData)?.builderData?.journeyId,
        replyBoxComponentId = (messageData as? EmailMessagesQueueData)?.builderData?.replyBoxComponentId,
        journeyVariableId = (messageData as? EmailMessagesQueueData)?.builderData?.journeyVariableId
    )

    return chatCoreApiService.sendNewBotFlowMultimediaMessage(
        url = urlInput,
        body = body
    )
}
