/*
 * Coroutine exception handler for a bot submit request. On an uncaught throwable it posts an
 * internal-error response to the repository's ziaSubmitResult, keyed by the request's message id,
 * and then reports the failure under the POST_BOT endpoint.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.chatcorekit.network.request.ZiaSubmitRequest
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.repositories.ChatSDKMainActivityRepo
import com.zomato.chatsdk.utils.helpers.trackTopLevelCoroutineException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class PostBotExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val repository: ChatSDKMainActivityRepo,
    private val request: ZiaSubmitRequest,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The error is paired with request.messageId so observers can match it to the submitted
        // message; the throwable's toString() text becomes the error message.
        repository.ziaSubmitResult.postValue(request.messageId to
            ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(exception.toString())
        )
        trackTopLevelCoroutineException(exception, ChatCoreApiServiceEndPoints.POST_BOT)
    }
}
