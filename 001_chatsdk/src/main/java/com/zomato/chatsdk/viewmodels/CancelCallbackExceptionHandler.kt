/*
 * Reports an exception that escapes a coroutine launched with this handler in its context, tagging
 * it with the cancel-callback endpoint and its flow name.
 */
package com.zomato.chatsdk.viewmodels

import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.utils.helpers.trackTopLevelCoroutineException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class CancelCallbackExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {

    /**
     * The handler does nothing but pass the exception on to tracking.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        trackTopLevelCoroutineException(
            exception,
            ChatCoreApiServiceEndPoints.POST_CANCEL_CALLBACK,
            "cancel_callback_request"
        )
    }
}
