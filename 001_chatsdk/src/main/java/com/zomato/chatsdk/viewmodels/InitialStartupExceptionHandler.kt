/*
 * Reports exceptions that escape the initial startup coroutine, tagged by flow name alone.
 */
package com.zomato.chatsdk.viewmodels

import com.zomato.chatsdk.utils.helpers.trackTopLevelCoroutineException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class InitialStartupExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The endpoint argument is skipped and left at its default, so only the flow name
        // identifies where the failure came from.
        trackTopLevelCoroutineException(exception, flowName = "callback_initial_startup_flow")
    }
}
