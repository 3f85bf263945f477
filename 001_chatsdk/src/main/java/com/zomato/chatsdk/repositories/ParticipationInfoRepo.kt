/*
 * Requests the participant list of one conversation and publishes its state through one LiveData:
 * loading first, then the server response or an internal error response built from the exception
 * text. ParticipationInfoErrorHandler posts to the same LiveData for throwables the try block does
 * not catch, so every path ends in a non-loading value.
 */
package com.zomato.chatsdk.repositories

import androidx.lifecycle.MutableLiveData
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.ParticipantList
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiService
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.chatsdk.BaseCoroutineRepo
import com.zomato.chatsdk.utils.helpers.trackJumboFailureLogs
import com.zomato.chatsdk.utils.helpers.trackJumboSuccessLogs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ParticipationInfoRepo(val chatCoreApiService: ChatCoreApiService) : BaseCoroutineRepo() {

    val participantInfoLiveData: MutableLiveData<ChatCoreBaseResponse<ParticipantList>> =
        MutableLiveData()

    fun getParticipantInfo(
        conversationId: String
    ) {
        // setValue needs the main thread, so callers must invoke this there; the loading value
        // lands before the coroutine can post anything.
        participantInfoLiveData.value = ChatCoreBaseResponse.loading()
        scope.launch(Dispatchers.IO + ParticipationInfoErrorHandler(this)) {
            try {
                val response = callWithRetryAndRefresh {
                    chatCoreApiService.getParticipantInfo(conversationId = conversationId)
                }
                trackJumboSuccessLogs(response)
                participantInfoLiveData.postValue(response)
            } catch (exception: Exception) {
                participantInfoLiveData.postValue(
                    ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(
                        exception.toString()
                    )
                )
                trackJumboFailureLogs(exception, ChatCoreApiServiceEndPoints.GET_PARTICIPANT_INFO)
            }
        }
    }
}
