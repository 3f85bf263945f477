/*
 * Wraps a caller-built list of messages and their conversation id into one multi-message request,
 * then returns the raw Retrofit response without checking it.
 */
package com.zomato.chatsdk.repositories

import com.zomato.chatsdk.chatcorekit.network.request.MultiMessageRequest
import com.zomato.chatsdk.chatcorekit.network.response.MultiMessageResponse
import retrofit2.Response

internal suspend fun sendMultiMessageResponse(
    repo: ChatSDKMainActivityRepo,
    conversationId: String,
    messages: ArrayList<Any>
): Response<MultiMessageResponse> {
    // The list is untyped, so each element's shape is whatever the caller put in.
    val multiMessageRequest = MultiMessageRequest(
        conversationId = conversationId,
        messages = messages
    )
    val result = repo.chatCoreApiService.sendMultiMessageRequest(
        multiMessageRequest = multiMessageRequest
    )
    return result
}
