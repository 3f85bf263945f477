/*
 * Catches uncaught coroutine exceptions in its context and reports them through
 * trackTopLevelCoroutineException under one fixed tag, without rethrowing them.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.utils.helpers.trackTopLevelCoroutineException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class CoroutineErrorHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        trackTopLevelCoroutineException(exception, genericIdentifier = "ChatSDKMainActivityVM")
    }
}
