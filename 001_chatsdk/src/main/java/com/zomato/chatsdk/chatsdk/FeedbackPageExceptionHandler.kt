/*
 * Coroutine exception handler for loading the feedback page config: on an uncaught throwable it
 * clears ConfigHolder.config and reports the failure under the name feedback_page_config.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.utils.helpers.trackTopLevelCoroutineException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class FeedbackPageExceptionHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // After a failed load, readers of the shared holder see null instead of an earlier value.
        ConfigHolder.config = null
        trackTopLevelCoroutineException(exception, endpoint = "feedback_page_config")
    }

}
