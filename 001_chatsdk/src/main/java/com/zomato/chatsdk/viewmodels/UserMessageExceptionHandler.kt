/*
 * Handles an uncaught failure of the user message coroutine. It posts an internal error response
 * built from the exception text to userMessageLiveData, then reports the exception tagged with the
 * GET_USER_MESSAGE endpoint.
 */
package com.zomato.chatsdk.viewmodels

import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.utils.helpers.trackTopLevelCoroutineException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class UserMessageExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val viewModel: ChatSDKMainActivityVM
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // postValue works from whichever thread the failing coroutine ran on.
        viewModel.userMessageLiveData.postValue(
            ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter("$exception")
        )
        trackTopLevelCoroutineException(exception, endpoint = ChatCoreApiServiceEndPoints.GET_USER_MESSAGE)
    }
}
