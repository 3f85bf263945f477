/*
 * Reports finished file uploads by posting the file list with the queued message's client id, then
 * returns the raw Retrofit response.
 */
package com.zomato.chatsdk.repositories

import com.zomato.chatsdk.chatcorekit.network.request.CompleteUploadedFileBody
import com.zomato.chatsdk.chatcorekit.network.response.CompleteUploadResponse
import com.zomato.chatsdk.repositories.data.SendMessageQueueData

import retrofit2.Response

/**
 * A null sendingMessageClientData sends a null clientId.
 */
suspend fun ChatSDKMainActivityRepo.completeUploadRequest(
    messageList: ArrayList<Any?>,
    sendMessageQueueData: SendMessageQueueData
): Response<CompleteUploadResponse> =
    chatCoreApiService.completeUpload(
        body = CompleteUploadedFileBody(
            filesList = messageList,
            clientId = sendMessageQueueData.sendingMessageClientData?.clientId
        )
    )
