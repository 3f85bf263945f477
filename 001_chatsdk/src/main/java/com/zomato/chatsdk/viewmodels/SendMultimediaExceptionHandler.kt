/*
 * Coroutine exception handler for the multimedia send flow, which tracks uncaught failures under
 * their flow name with no endpoint attached.
 */
package com.zomato.chatsdk.viewmodels

import com.zomato.chatsdk.utils.helpers.trackTopLevelCoroutineException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Put this element in a coroutine context so that exceptions its coroutines don't catch reach
 * handleException.
 */
class SendMultimediaExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        trackTopLevelCoroutineException(exception, "", "send_multimedia_message_flow")
    }
}
