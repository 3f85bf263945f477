/*
 * Turns queued location data into a location-type send-message request and returns the raw
 * Retrofit response for the caller to inspect. The reply reference, pill id and client id are
 * taken from the shared queue data the same way as for text messages.
 */
package com.zomato.chatsdk.repositories

import com.zomato.chatsdk.chatcorekit.network.request.ParentMessageRequest
import com.zomato.chatsdk.chatcorekit.network.request.SendMessageRequest
import com.zomato.chatsdk.chatcorekit.network.response.SendMessageResponse
import com.zomato.chatsdk.repositories.data.LocationMessageQueueData
import com.zomato.chatsdk.repositories.data.SendMessageQueueData
import retrofit2.Response

internal suspend fun sendLocationMessageResponse(
    repo: ChatSDKMainActivityRepo,
    conversationId: String,
    locationData: LocationMessageQueueData,
    messageId: String,
    queueData: SendMessageQueueData
): Response<SendMessageResponse> {
    // A missing caption becomes an empty text message, so the request never carries a null text.
    val message = locationData.caption ?: ""
    // A parent reference is attached only when the queued reply message has an internal id. With
    // no reply, or a reply without that id, the message goes out standalone.
    val parentMessageRequest = if (queueData.replyMessage?.internalMessageId != null) {
        ParentMessageRequest(queueData.replyMessage?.internalMessageId!!)
    } else {
        null
    }
    val sendMessageRequest =
        SendMessageRequest(
            conversationId = conversationId,
            textMessage = message,
            clientMessageId = messageId,
            parentMessageReference = parentMessageRequest,
            messageType = "location",
            latitude = locationData.latitude,
            longitude = locationData.longitude,
            pillId = queueData.pillId,
            sendingMessageClientData = queueData.sendingMessageClientData?.clientId
        )
    // There is no status check or exception handling here, so error responses and thrown
    // exceptions go straight to the caller.
    val result = repo.chatCoreApiService.sendUserMessageRequest(
        sendMessageRequest = sendMessageRequest
    )
    return result
}
