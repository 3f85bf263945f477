/*
 * Follows the API call a listing screen makes for its tap action and posts each stage to the
 * repository's secondary response, the stream whose success also reveals the page: loading when
 * the call starts, the listing data carried in the response's custom data on success, so its
 * success actions run, and an error otherwise, which shows the error state. The
 * action is kept so a failure can name the URL it was sent to.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.ChatGenericListingResponseData
import com.zomato.chatsdk.chatcorekit.utils.ChatResponseParserUtils
import com.zomato.chatsdk.repositories.ChatGenericListingRepository
import com.zomato.ui.atomiclib.data.action.ApiCallActionData
import com.zomato.ui.atomiclib.data.action.ApiCallActionListener
import com.zomato.ui.atomiclib.data.action.ApiCallActionResponse
import okhttp3.Request

class ChatApiResultCallback(
    private val repo: ChatGenericListingRepository,
    private val actionData: ApiCallActionData
) : ApiCallActionListener {

    override fun onStarted() {
        repo.secondaryResponse.postValue(ChatCoreBaseResponse.loading())
    }

    override fun onSuccess(response: ApiCallActionResponse?) {
        // The custom data arrives as plain JSON values; it is read again as the listing, the way the
        // chat screen reads its tap responses.
        val gson = ChatResponseParserUtils.GSON
        val data = response?.customData?.let { gson.fromJson(gson.toJsonTree(it), ChatGenericListingResponseData::class.java) }
        repo.secondaryResponse.postValue(ChatCoreBaseResponse.success(data))
    }

    override fun onFailure(response: ApiCallActionResponse?, request: Request?) {
        repo.secondaryResponse.postValue(
            ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter("API call on tap failed with code ${response?.errorCode} for ${request?.url ?: actionData.url}")
        )
    }
}
