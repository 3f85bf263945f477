/*
 * Sends a plain text message as a send-message request built from the text, client message id and
 * queued reply and metadata, then returns the raw Retrofit response. Unlike the location request
 * it sets no message type or coordinates, and it forwards the queued metadata.
 */
package com.zomato.chatsdk.repositories

import com.zomato.chatsdk.chatcorekit.network.request.ParentMessageRequest
import com.zomato.chatsdk.chatcorekit.network.request.SendMessageRequest
import com.zomato.chatsdk.chatcorekit.network.response.SendMessageResponse
import com.zomato.chatsdk.repositories.data.SendMessageQueueData
import retrofit2.Response

internal suspend fun sendUserMessageResponse(
    repo: ChatSDKMainActivityRepo,
    conversationId: String,
    message: String,
    messageId: String,
    queueData: SendMessageQueueData
): Response<SendMessageResponse> {
    // A parent reference is created only when the reply has an internal message id; otherwise the
    // field stays null.
    val parentMessageRequest = if (queueData.replyMessage?.internalMessageId != null) {
        ParentMessageRequest(queueData.replyMessage?.internalMessageId!!)
    } else {
        null
    }
    // Only the clientId of the queued sending client data is sent, and it is null when that data
    // is absent.
    val sendMessageRequest =
        SendMessageRequest(
            conversationId = conversationId,
            textMessage = message,
            clientMessageId = messageId,
            parentMessageReference = parentMessageRequest,
            pillId = queueData.pillId,
            metadata = queueData.metadata,
            sendingMessageClientData = queueData.sendingMessageClientData?.clientId
        )
    val result = repo.chatCoreApiService.sendUserMessageRequest(
        sendMessageRequest = sendMessageRequest
    )
    return result
}
