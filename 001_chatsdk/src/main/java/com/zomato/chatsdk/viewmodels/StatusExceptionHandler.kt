/*
 * Coroutine exception handler that refreshFilesStatusInUi adds to its launch; any exception
 * escaping that coroutine goes to trackTopLevelCoroutineException tagged
 * new_ticket_file_status_in_ui, naming the step that failed.
 */
package com.zomato.chatsdk.viewmodels

import com.zomato.chatsdk.utils.helpers.trackTopLevelCoroutineException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class StatusExceptionHandler :
    AbstractCoroutineContextElement(CoroutineExceptionHandler.Key),
    CoroutineExceptionHandler {
    override fun handleException(
        context: CoroutineContext,
        exception: Throwable,
    ) {
        trackTopLevelCoroutineException(throwable = exception, caughtIn = "new_ticket_file_status_in_ui")
    }
}
