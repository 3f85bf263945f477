/*
 * Sends one bot submit request through the retry-and-refresh helper and posts the outcome to the
 * repository's ziaSubmitResult, keyed by the request's messageId; only a response whose data
 * reports success also calls deleteFailedMessage for that id.
 */
package com.zomato.chatsdk.repositories

import com.zomato.chatsdk.chatcorekit.network.request.ZiaSubmitRequest
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.chatsdk.BaseCoroutineRepo.Companion.callWithRetryAndRefresh
import com.zomato.chatsdk.utils.helpers.trackJumboFailureLogs
import com.zomato.chatsdk.utils.helpers.trackJumboSuccessLogs

class ZiaSubmitRequestWork(
    private val repo: ChatSDKMainActivityRepo,
    private val request: ZiaSubmitRequest
) {
    suspend fun submit() {
        try {
            val response = callWithRetryAndRefresh {
                repo.ziaSubmitRequest(request)
            }
            trackJumboSuccessLogs(response)
            // Posted before the success check, so observers get every response, including
            // unsuccessful ones.
            repo.ziaSubmitResult.postValue(request.messageId to response)
            if (response.data?.success == true) {
                repo.deleteFailedMessage(request.messageId, false)
            }
        } catch (e: Exception) {
            // Any exception, even one thrown by the success logging, becomes an internal-error
            // response, so observers still receive a result for this messageId.
            repo.ziaSubmitResult.postValue(
                Pair(
                   request.messageId,
                   ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(e.toString())
                )
            )
            trackJumboFailureLogs(e, ChatCoreApiServiceEndPoints.POST_BOT)
        }

    }
}
