/*
 * Coroutine exception handler that ParticipationInfoRepo attaches to its request coroutine; it can
 * receive throwables that escape the repo's try/catch, such as Errors, which are not Exceptions.
 */
package com.zomato.chatsdk.repositories

import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.utils.helpers.trackTopLevelCoroutineException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class ParticipationInfoErrorHandler(private val repo: ParticipationInfoRepo) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Posts the same error shape as the repo's catch block, so observers need no separate
        // failure path, then records the failure against the participant-info endpoint.
        repo.participantInfoLiveData.postValue(
            ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(
                exception.toString()
            )
        )
        trackTopLevelCoroutineException(exception, ChatCoreApiServiceEndPoints.GET_PARTICIPANT_INFO)
    }
}
