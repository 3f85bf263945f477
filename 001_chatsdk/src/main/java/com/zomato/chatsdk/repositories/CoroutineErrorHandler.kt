/*
 * Handles uncaught coroutine exceptions: placed in a coroutine context under the
 * CoroutineExceptionHandler key, it turns each failure into an internal-error result for observers
 * and records it for tracking.
 */
package com.zomato.chatsdk.repositories

import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.utils.helpers.trackTopLevelCoroutineException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class CoroutineErrorHandler(private val repo: ChatSDKMainActivityRepo) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Every failure goes to csatResult and is tracked against the CSAT submit endpoint,
        // whichever call actually failed.
        repo.csatResult.postValue(ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(exception.toString()))
        trackTopLevelCoroutineException(exception, ChatCoreApiServiceEndPoints.USER_SUBMIT_CSAT)
    }
}
