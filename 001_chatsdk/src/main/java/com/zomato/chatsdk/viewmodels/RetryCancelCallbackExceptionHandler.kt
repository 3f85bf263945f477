/*
 * Reports an exception that escapes the coroutine that retries a callback cancellation, tagged
 * with the cancel-callback endpoint and the retry flow name.
 */
package com.zomato.chatsdk.viewmodels

import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.utils.helpers.trackTopLevelCoroutineException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class RetryCancelCallbackExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {

    /**
     * The endpoint matches the cancel handler and the flow name matches the retry handler, so only
     * the pair of tags identifies this source.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        trackTopLevelCoroutineException(
            exception,
            ChatCoreApiServiceEndPoints.POST_CANCEL_CALLBACK,
            "retry_callback_request"
        )
    }
}
