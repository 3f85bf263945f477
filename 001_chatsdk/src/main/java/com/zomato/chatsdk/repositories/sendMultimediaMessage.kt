/*
 * Sends a multimedia or email message. isEmail chooses the endpoint, the optional email body is
 * Base64-encoded from UTF-8 text, and the resulting MultimediaMessageBody goes to
 * chatCoreApiService. The raw Retrofit response is returned. Like the bot-flow sender, it is a
 * stateless suspend extension on ChatSDKMainActivityRepo.
 */
package com.zomato.chatsdk.repositories

import android.os.Build
import com.zomato.chatsdk.chatcorekit.network.request.MultimediaMessageBody
import com.zomato.chatsdk.chatcorekit.network.request.ParentMessageRequest
import com.zomato.chatsdk.chatcorekit.network.response.CompleteUploadResponse
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.repositories.data.EmailMessagesQueueData
import com.zomato.chatsdk.repositories.data.SendMessageQueueData
import java.util.Base64

import retrofit2.Response

suspend fun ChatSDKMainActivityRepo.sendMultimediaMessage(
    isEmail: Boolean,
    sendMessageQueueData: SendMessageQueueData,
    text: String?,
    messageData: Any?,
    emailBody: String?,
    contentType: String?,
    messagesList: ArrayList<Any?>,
    parentMessageId: String?
): Response<CompleteUploadResponse> {

    val urlInput: String = if (isEmail) {
        ChatCoreApiServiceEndPoints.SEND_EMAIL_MESSAGE
    } else {
        ChatCoreApiServiceEndPoints.SEND_MULTIMEDIA_MESSAGE
    }

    val requestBody = MultimediaMessageBody(
        sendMessageQueueData.messageId,
        text,
        subject = (messageData as? EmailMessagesQueueData)?.caption,
        // java.util.Base64 is only available from API 26
        body = emailBody?.ifBlank { null }?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Base64.getEncoder().encodeToString(it.toByteArray(Charsets.UTF_8))
            } else {
                // NO_WRAP keeps the output on one line, as the java.util encoder does, so both API
                // levels send the same string.
                android.util.Base64.encodeToString(it.toByteArray(Charsets.UTF_8), android.util.Base64.NO_WRAP)
            }
        },
        contentType,
        messagesList = messagesList,
        clientId = sendMessageQueueData.sendingMessageClientData?.clientId,
        parent = parentMessageId?.let {
            ParentMessageRequest(parentId = it)
        })

    return chatCoreApiService.sendMultimediaMessage(
        url = urlInput,
        body = requestBody
    )
}
