/*
 * Wraps four callback-related service calls in suspend functions that return a response instead of
 * throwing an Exception. Each call goes through callWithRetryAndRefresh, inherited from
 * BaseCoroutineRepo. A returned response is passed to trackJumboSuccessLogs and handed back as is.
 * Any Exception is logged with that call's endpoint constant and turned into an internal error
 * response built from the exception's toString text. The methods share no state beyond the
 * injected service, so they can be called in any order.
 */
package com.zomato.chatsdk.repositories

import com.zomato.chatsdk.chatcorekit.network.request.SupportedActionTypes
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreCallbackApiService
import com.zomato.chatsdk.chatsdk.BaseCoroutineRepo
import com.zomato.chatsdk.utils.helpers.trackJumboFailureLogs
import com.zomato.chatsdk.utils.helpers.trackJumboSuccessLogs

class CallbackRepository(
    val chatCoreApiService: ChatCoreCallbackApiService
) : BaseCoroutineRepo() {

    suspend fun callGetPubSubConfig(): ChatCoreBaseResponse<*> = try {
        val response = callWithRetryAndRefresh { chatCoreApiService.getPubSubConfigCall() }
        trackJumboSuccessLogs(response)
        response
    } catch (ex: Exception) {
        trackJumboFailureLogs(ex, ChatCoreApiServiceEndPoints.GET_PUB_SUB_CONFIG)
        // Callers get a ChatCoreBaseResponse on both paths, so they must inspect the response to
        // tell failure from success.
        ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter<Any>(ex.toString())
    }

    /**
     * Both arguments may be null and are forwarded to the service unchanged.
     */
    suspend fun createCallbackSession(orderId: String?, actionData: SupportedActionTypes?): ChatCoreBaseResponse<*> = try {
        val response = callWithRetryAndRefresh { chatCoreApiService.getOrCreateCallbackSessionCall(orderId, actionData) }
        trackJumboSuccessLogs(response)
        response
    } catch (ex: Exception) {
        trackJumboFailureLogs(ex, ChatCoreApiServiceEndPoints.GET_CREATE_CALLBACK)
        ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter<Any>(ex.toString())
    }

    suspend fun cancelCallbackRequest(): ChatCoreBaseResponse<*> = try {
        val response = callWithRetryAndRefresh { chatCoreApiService.cancelCallbackRequestCall() }
        trackJumboSuccessLogs(response)
        response
    } catch (ex: Exception) {
        trackJumboFailureLogs(ex, ChatCoreApiServiceEndPoints.POST_CANCEL_CALLBACK)
        ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter<Any>(ex.toString())
    }

    suspend fun requestCallAgain(): ChatCoreBaseResponse<*> = try {
        val response = callWithRetryAndRefresh { chatCoreApiService.requestCallAgainCall() }
        trackJumboSuccessLogs(response)
        response
    } catch (ex: Exception) {
        trackJumboFailureLogs(ex, ChatCoreApiServiceEndPoints.POST_REQUEST_CALL_AGAIN)
        ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter<Any>(ex.toString())
    }
}
