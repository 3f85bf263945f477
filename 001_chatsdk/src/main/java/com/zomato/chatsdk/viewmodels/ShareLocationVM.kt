/*
 * Turns a latitude and longitude into a location image through the repository and publishes each
 * stage of the result on locationLiveData. The view model starts the repository's work in its own
 * scope when created and clears the repository's state when cleared. Each request posts loading
 * first, then either success with the image URL and the coordinates, or the failed status with its
 * error. A missing conversation id, or any exception thrown while fetching, posts an internal
 * error response instead.
 */
package com.zomato.chatsdk.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.repositories.LocationImageRepository
import com.zomato.chatsdk.repositories.data.SendLocationData
import com.zomato.chatsdk.utils.helpers.trackTopLevelCoroutineException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class ShareLocationVM(
    val conversationId: String?,
    val repository: LocationImageRepository
) : ViewModel() {
    /**
     * Observers see loading, success or error responses in that order; postValue lets the IO
     * coroutine publish them from a background thread.
     */
    val locationLiveData: MutableLiveData<ChatCoreBaseResponse<SendLocationData>> = MutableLiveData()

    init {
        // Binding the repository to viewModelScope ties its work to this view model, so it is
        // cancelled when the view model is cleared.
        repository.startWork(viewModelScope)
    }

    fun requestLocationImage(latitude: Double, longitude: Double) {
        //Here we are checking if conversationId is Null or not.
        if (conversationId == null) {
            // Without a conversation id no request is made; the failure is logged under the
            // function name getLocationData.
            ZChatSDKLogger.trackJumboLogs("API_DATA_NOT_AVAILABLE", hashMapOf("functionName" to "getLocationData", "isConversationIdNull" to "true"))
            locationLiveData.postValue(ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(ChatUiKit.getString(R.string.chat_sdk_retry_toast)))
        } else {
            // The handler turns any exception in this coroutine into an error response posted to
            // locationLiveData, so the screen does not keep showing loading.
            viewModelScope.launch(Dispatchers.IO + LocationExceptionHandler(this)) {
                locationLiveData.postValue(ChatCoreBaseResponse.loading())
                val response = repository.getLocationImage(latitude, longitude, conversationId)
                if (response.status == ChatCoreApiStatus.SUCCESS)
                    // When the response has no data or no url, toString on the null yields the
                    // text "null" as the URL.
                    locationLiveData.postValue(
                        ChatCoreBaseResponse.success(
                            SendLocationData(response.data?.url.toString(), latitude, longitude),
                            null
                        )
                    )
                else
                    locationLiveData.postValue(ChatCoreBaseResponse(response.status, null, response.error, response.apiCallMetaData))
            }
        }
    }

    override fun onCleared() {
        // Repository state is cleared before the superclass cleanup, while the scope's work is
        // being torn down.
        repository.clearState()
        super.onCleared()
    }

    /**
     * The factory ignores modelClass and always builds a ShareLocationVM, which the unchecked cast
     * returns as T.
     */
    class ShareLocationVMFactory(val conversationId: String?, val repository: LocationImageRepository) :
            ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
                ShareLocationVM(conversationId, repository) as T
    }
    class LocationExceptionHandler(private val viewModel: ShareLocationVM) :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // The exception text becomes an internal error whose status, error and metadata are
            // re-posted with null data, then tracked against the location image endpoint.
            val errorResponse = ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter<SendLocationData>(exception.toString())
            viewModel.locationLiveData.postValue(ChatCoreBaseResponse(errorResponse.status, null, errorResponse.error, errorResponse.apiCallMetaData))
            exception.trackTopLevelCoroutineException(ChatCoreApiServiceEndPoints.GET_LOCATION_IMAGE)
        }
    }
}
