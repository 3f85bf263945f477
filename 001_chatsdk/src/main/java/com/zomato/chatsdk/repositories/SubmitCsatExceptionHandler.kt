/*
 * Acts as the coroutine exception handler that submitCSAT puts in its launch context, so a failure
 * escaping that coroutine's try-catch still reaches the observer. It posts an internal-error
 * response to the repo's submitCsatResult. It then reports the exception as a top-level coroutine
 * failure, tagged by the endpoint the submission would have used.
 */
package com.zomato.chatsdk.repositories

import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.SubmitCSAT
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.utils.helpers.trackTopLevelCoroutineException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/** Reports uncaught failures of the CSAT submit coroutine. */
class SubmitCsatExceptionHandler(private val repo: FeedbackActivityRepo, private val csat: SubmitCSAT) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        repo.submitCsatResult.postValue(ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(exception.toString()))
        when {
            // The IDs come from the SubmitCSAT captured at launch, so the tag follows submitCSAT's
            // choice; with neither ID set, no endpoint tag is passed.
            csat.conversationId != null -> {
                trackTopLevelCoroutineException(exception, ChatCoreApiServiceEndPoints.USER_SUBMIT_CSAT)
            }
            csat.feedbackId != null -> {
                trackTopLevelCoroutineException(exception, ChatCoreApiServiceEndPoints.GENERIC_SUBMIT_CSAT)
            }
            else -> {
                trackTopLevelCoroutineException(exception)
            }
        }
    }
}
