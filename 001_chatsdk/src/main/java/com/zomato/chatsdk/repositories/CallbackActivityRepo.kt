/*
 * Forwards callback-session requests to ChatCoreCallbackApiService and returns the Retrofit
 * responses unchanged, leaving status and body checks to callers.
 */
package com.zomato.chatsdk.repositories

import com.zomato.chatsdk.chatcorekit.network.request.CallbackSessionRequest
import com.zomato.chatsdk.chatcorekit.network.request.SupportedActionTypes
import com.zomato.chatsdk.chatcorekit.network.response.PubSubConfigResponse
import com.zomato.chatsdk.chatcorekit.network.response.StartCallbackSessionResponse
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreCallbackApiService
import retrofit2.Response

class CallbackActivityRepo(
        private val callbackApiService: ChatCoreCallbackApiService
) {
    suspend fun callCancelCallbackRequest(): Response<StartCallbackSessionResponse?> {
        return callbackApiService.cancelCallbackRequest()
    }

    suspend fun callGetOrCreateCallbackSession(
            orderId: String?,
            callingCodeType: SupportedActionTypes
    ): Response<StartCallbackSessionResponse> {
        // Packs the order id, which may be null, and the action type into the request body sent to
        // the service.
        val cbSessionRequest = CallbackSessionRequest(orderId, callingCodeType)
        return callbackApiService.getOrCreateCallbackRequest(request = cbSessionRequest)
    }

    suspend fun callGetPubSubConfig(): Response<PubSubConfigResponse> {
        return callbackApiService.getPubsubConfig()
    }

    suspend fun requestCallAgain(): Response<StartCallbackSessionResponse> =
            callbackApiService.requestCallbackAgain()

}
