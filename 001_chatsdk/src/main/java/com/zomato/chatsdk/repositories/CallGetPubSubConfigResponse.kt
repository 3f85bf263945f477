/*
 * Wraps the repository's pub/sub config request in a callable object that makes one API call per
 * invoke.
 */
package com.zomato.chatsdk.repositories

import com.zomato.chatsdk.chatcorekit.network.response.PubSubConfigResponse
import retrofit2.Response

class CallGetPubSubConfigResponse(
    private val repo: ChatSDKMainActivityRepo
) {
    suspend operator fun invoke(): Response<PubSubConfigResponse> {
        return repo.chatCoreApiService.getPubsubConfig()
    }
}
