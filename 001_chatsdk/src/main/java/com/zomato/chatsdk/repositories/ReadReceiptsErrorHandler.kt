/*
 * Coroutine exception handler for one read-receipts request, which ReadReceiptsRepo creates per
 * call with that request's message id.
 */
package com.zomato.chatsdk.repositories

import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.utils.helpers.trackTopLevelCoroutineException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class ReadReceiptsErrorHandler(private val repo: ReadReceiptsRepo, private val internalMessageId: String) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Pairs the error with the stored id, as the repo's catch block does, so a throwable from
        // outside that block is still attributed to the right message; the failure is then
        // recorded against the read-receipt endpoint.
        repo.readReceiptsLiveData.postValue(
            Pair(internalMessageId, ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(
            exception.toString()
        )))
        trackTopLevelCoroutineException(exception, ChatCoreApiServiceEndPoints.GET_READ_RECEIPT)
    }
}
