/*
 * Fetches a payload token and generic listing data from ChatGenericListingService, each through
 * ChatCoreBaseResponse.callApiWithRetryAndRefreshToken, with success or failure logged. The
 * listing fetch also publishes its progress to mutableResponse: first a loading state, then the
 * result or an error, so observers can follow the request. The token fetch only returns its
 * result. Both methods turn any Exception into an internal error response instead of throwing.
 */
package com.zomato.chatsdk.repositories

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.ChatGenericListingResponseData
import com.zomato.chatsdk.chatcorekit.network.response.PayloadTokenData
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.chatcorekit.network.service.ChatGenericListingService
import com.zomato.chatsdk.utils.helpers.trackJumboFailureLogs
import com.zomato.chatsdk.utils.helpers.trackJumboSuccessLogs
import java.util.HashMap

class ChatGenericListingRepository(val service: ChatGenericListingService, val activity: FragmentActivity?) {
    val mutableResponse: MutableLiveData<ChatCoreBaseResponse<ChatGenericListingResponseData>> =
        MutableLiveData()
    /**
     * This is the same instance as mutableResponse, not a copy, so observers of either one see
     * every value posted by fetchListingResponseData.
     */
    val responseData: MutableLiveData<ChatCoreBaseResponse<ChatGenericListingResponseData>> = mutableResponse
    val secondaryResponse: MutableLiveData<ChatCoreBaseResponse<ChatGenericListingResponseData>> =
        MutableLiveData()

    suspend fun fetchPayloadToken(chatGenericListingRequestData: HashMap<String, Any>?): ChatCoreBaseResponse<PayloadTokenData> {
        return try {
            val response = ChatCoreBaseResponse.callApiWithRetryAndRefreshToken { service.getPayloadTokenCall(chatGenericListingRequestData) }
            trackJumboSuccessLogs(response)
            response
        } catch (ex: Exception) {
            trackJumboFailureLogs(ex, ChatCoreApiServiceEndPoints.GET_PAYLOAD_TOKEN)
            ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(ex.toString())
        }
    }

    suspend fun fetchListingResponseData(chatGenericListingRequestData: HashMap<String, Any>): ChatCoreBaseResponse<ChatGenericListingResponseData>{
        // postValue can be called from any thread. If several values are posted before the main
        // thread runs, observers may receive only the last, so the loading state can be skipped.
        mutableResponse.postValue(ChatCoreBaseResponse.loading())
        try {
            val response = ChatCoreBaseResponse.callApiWithRetryAndRefreshToken { service.getChatGenericListingResponseDataCall(chatGenericListingRequestData) }
            mutableResponse.postValue(response)
            trackJumboSuccessLogs(response)
            return response
        } catch (ex: Exception) {
            // The text comes from message rather than toString, so an exception with no message
            // yields the text "null".
            val response = ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter<ChatGenericListingResponseData>(ex.message.toString())
            mutableResponse.postValue(response)
            trackJumboFailureLogs(ex, ChatCoreApiServiceEndPoints.SUPPORT_HUB)
            return response
        }
    }
}
