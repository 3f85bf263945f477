/*
 * Reports any exception that escapes a coroutine it is installed on under a fixed event name, and
 * does nothing else.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.utils.helpers.trackTopLevelCoroutineException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class SendMessageExceptionHandler(
    key: CoroutineExceptionHandler.Key) :  AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        trackTopLevelCoroutineException(exception, genericIdentifier = "send_message_clicked_when_disabled")
    }
}
