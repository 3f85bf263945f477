/*
 * Coroutine exception handler for the main-thread launch in onTranscodeSuccess; any exception
 * escaping the post-compression update goes to trackTopLevelCoroutineException tagged
 * new_ticket_on_video_compression_success, naming the failing step.
 */
package com.zomato.chatsdk.viewmodels

import com.zomato.chatsdk.utils.helpers.trackTopLevelCoroutineException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class VideoCompressionExceptionHandler :
    AbstractCoroutineContextElement(CoroutineExceptionHandler.Key),
    CoroutineExceptionHandler {
    override fun handleException(
        context: CoroutineContext,
        exception: Throwable,
    ) {
        trackTopLevelCoroutineException(throwable = exception, caughtIn = "new_ticket_on_video_compression_success")
    }
}
