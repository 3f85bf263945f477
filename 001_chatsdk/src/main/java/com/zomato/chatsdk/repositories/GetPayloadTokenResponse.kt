/*
 * Requests a payload token for an external client through the repository's API service. Invoke
 * uses an empty map when no params are given, asks the SDK init interface, if one is set, for a
 * business context, and sends both.
 */
package com.zomato.chatsdk.repositories

import com.zomato.chatsdk.chatcorekit.network.response.PayloadTokenData
import com.zomato.chatsdk.init.ChatSdk
import retrofit2.Response

class GetPayloadTokenResponse(
    private val repo: ChatSDKMainActivityRepo,
    private val params: HashMap<String,String>?
) {
    suspend operator fun invoke(): Response<PayloadTokenData> {
        var params = params
        if (params == null){
            params = HashMap<String, String>()
        }
        // The business context is built from the map as passed in, which may be null.
        val businessContext = ChatSdk.sdkInitInterface?.getBusinessContext(this.params)
        return repo.chatCoreApiService.getPayloadTokenForExternalClient(params = params, businessContext = businessContext)
    }
}
