/*
 * Follows the API call a listing screen makes for its tap action and posts each stage to the
 * repository's listing state: loading when the call starts, the listing data carried in the
 * response's custom data on success, so its success actions run, and an error otherwise. The
 * action is kept so a failure can name the URL it was sent to.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.ChatGenericListingResponseData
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
        repo.mutableResponse.postValue(ChatCoreBaseResponse.loading())
    }

    override fun onSuccess(response: ApiCallActionResponse?) {
        repo.mutableResponse.postValue(ChatCoreBaseResponse.success(response?.customData as? ChatGenericListingResponseData))
    }

    override fun onFailure(response: ApiCallActionResponse?, request: Request?) {
        repo.mutableResponse.postValue(
            ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter("API call on tap failed with code ${response?.errorCode} for ${request?.url ?: actionData.url}")
        )
    }
}
