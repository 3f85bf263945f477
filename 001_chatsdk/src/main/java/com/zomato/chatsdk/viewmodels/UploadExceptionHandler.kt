/*
 * Coroutine exception handler that uploadFiles adds to its IO launch; any exception escaping file
 * preparation goes to trackTopLevelCoroutineException tagged new_ticket_file_upload, naming the
 * step that failed.
 */
package com.zomato.chatsdk.viewmodels

import com.zomato.chatsdk.utils.helpers.trackTopLevelCoroutineException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class UploadExceptionHandler :
    AbstractCoroutineContextElement(CoroutineExceptionHandler.Key),
    CoroutineExceptionHandler {
    override fun handleException(
        context: CoroutineContext,
        exception: Throwable,
    ) {
        trackTopLevelCoroutineException(throwable = exception, caughtIn = "new_ticket_file_upload")
    }
}
