/*
 * Acts as the coroutine exception handler that getCsatForm puts in its launch context, so a
 * failure that escapes that coroutine's own try-catch still ends the load. It posts an
 * internal-error response to the repo's csatFormResult. It then reports the exception as a
 * top-level coroutine failure, tagged by the same ID precedence the repo uses.
 */
package com.zomato.chatsdk.repositories

import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.utils.helpers.trackTopLevelCoroutineException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/** Reports uncaught failures of the CSAT form request coroutine. */
class CsatFormExceptionHandler(private val repo: FeedbackActivityRepo, private val conversationId: String?, private val feedbackId: String?) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        repo.csatFormResult.postValue(ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(exception.toString()))
        when {
            // conversationId is checked first, matching getCsatForm, so with both IDs set the
            // USER_CSAT_FORM tag is used.
            conversationId != null -> {
                trackTopLevelCoroutineException(exception, ChatCoreApiServiceEndPoints.USER_CSAT_FORM)
            }
            feedbackId != null -> {
                trackTopLevelCoroutineException(exception, ChatCoreApiServiceEndPoints.GENERIC_CSAT_FORM)
            }
            else -> {
                trackTopLevelCoroutineException(exception)
            }
        }
    }
}
