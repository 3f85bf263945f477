/*
 * Turns an uncaught failure in a dynamic request coroutine into an error result plus a tracking
 * event. Installed in the coroutine context at launch, it keeps the request details it was given.
 * handleException first posts the original RequestAction paired with an error response built from
 * the exception. It then logs the finish event with ERROR status.
 */
package com.zomato.chatsdk.viewmodels

import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.repositories.data.ActionOrigin
import com.zomato.chatsdk.repositories.data.RequestAction
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class DynamicRequestExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val viewModel: ChatSDKMainActivityVM,
    private val requestAction: RequestAction,
    private val actionOrigin: ActionOrigin,
    private val requestKey: String,
    private val invocationId: String,
    private val processedCount: Int,
    private val actionSource: String?
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // postValue can be called from any thread, so the result reaches requestActionLiveData
        // observers even when the coroutine failed on a background dispatcher.
        viewModel.requestActionLiveData.postValue(
            RequestAction.withResponse(
                requestAction, ChatCoreBaseResponse.error(exception)
            )
        )
        // A null actionSource is logged as an empty string, and processedCount and sessionType
        // become text because every map value is a string.
        ZChatSDKLogger.trackJumboLogs(
            "DYNAMIC_REQUEST_ACTION_FINISHED",
            hashMapOf(
                "action_source" to (actionSource ?: ""),
                "request_key" to requestKey,
                "invocation_id" to invocationId,
                "action_origin" to actionOrigin.name,
                "status" to ChatCoreApiStatus.ERROR.toString(),
                "error" to exception.toString(),
                "processedCount" to processedCount.toString(),
                "session_type" to "${viewModel.sessionType}",
            )
        )
    }
}
