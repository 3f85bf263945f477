/*
 * Reports an exception that escapes the retry-callback coroutine, tagged with the call-again
 * endpoint and the retry flow name so it can be told apart from other callback requests.
 */
package com.zomato.chatsdk.viewmodels

import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.utils.helpers.trackTopLevelCoroutineException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class RetryCallbackExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {

    /**
     * Only passes the exception on to tracking.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        trackTopLevelCoroutineException(
            exception,
            ChatCoreApiServiceEndPoints.POST_REQUEST_CALL_AGAIN,
            "retry_callback_request"
        )
    }
}
