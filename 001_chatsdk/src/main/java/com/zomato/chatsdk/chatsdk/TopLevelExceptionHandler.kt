/*
 * Acts as a coroutine context element that reports uncaught coroutine exceptions to tracking.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.utils.helpers.trackTopLevelCoroutineException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class TopLevelExceptionHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    /**
     * Every exception is reported under the fixed name ChatSDKBaseRepo, whichever repo's scope it
     * came from, and is not rethrown.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        trackTopLevelCoroutineException(
            throwable = exception,
            genericIdentifier = "ChatSDKBaseRepo"
        )
    }
}
