/*
 * Reports uncaught coroutine exceptions under a fixed event name, skipping cancellations so that
 * stopped jobs are not tracked as failures.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.utils.helpers.trackTopLevelCoroutineException
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class BotMessageExceptionHandler(
    key: CoroutineExceptionHandler.Key
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        if (exception !is CancellationException) {
            trackTopLevelCoroutineException(exception, genericIdentifier = "bot_message_retry")
        }
    }
}
