/*
 * Fetches who has read one message and publishes the result through one LiveData shared by all
 * messages, each value tagged with its internalMessageId. A call sets a loading pair on the
 * calling main thread, then runs the request on the IO dispatcher and posts the response or an
 * error pair. ReadReceiptsErrorHandler carries the same id, so its error pair also reaches the
 * right message.
 */
package com.zomato.chatsdk.repositories

import androidx.lifecycle.MutableLiveData
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.ReadReceiptsResponse
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiService
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.chatsdk.BaseCoroutineRepo
import com.zomato.chatsdk.utils.helpers.trackJumboFailureLogs
import com.zomato.chatsdk.utils.helpers.trackJumboSuccessLogs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ReadReceiptsRepo(val chatCoreApiService : ChatCoreApiService): BaseCoroutineRepo() {
    /**
     * Observers must compare the pair's first element with the message they show, because a later
     * request for another message replaces this value.
     */
    val readReceiptsLiveData = MutableLiveData<Pair<String, ChatCoreBaseResponse<ReadReceiptsResponse>>?>()

    fun getReadListForMessage(internalMessageId: String, conversationId: String){
        readReceiptsLiveData.value = Pair(internalMessageId, ChatCoreBaseResponse.loading())
        scope.launch(Dispatchers.IO + ReadReceiptsErrorHandler(this, internalMessageId)) {
            try {
                val readReceiptsResponse = callWithRetryAndRefresh { chatCoreApiService.getReadReceipts(internalMessageId = internalMessageId, conversationId = conversationId) }
                trackJumboSuccessLogs(readReceiptsResponse)
                readReceiptsLiveData.postValue(Pair(internalMessageId, readReceiptsResponse))
            }catch (e:Exception){
                readReceiptsLiveData.postValue(Pair(internalMessageId,ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(e.toString())))
                trackJumboFailureLogs(e, ChatCoreApiServiceEndPoints.GET_READ_RECEIPT)
            }
        }
    }
}
