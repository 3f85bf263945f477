/*
 * Wraps generic dynamic requests made through ChatCoreBaseApiService. Each private nested class
 * captures the service, a target URL and a RequestActionContent. Calling it as a function sends
 * one GET or POST and returns the raw Retrofit Response.
 */
package com.zomato.chatsdk.repositories.shared

import com.zomato.chatsdk.chatcorekit.network.response.DynamicRequestResponse
import com.zomato.chatsdk.chatcorekit.network.response.RequestActionContent
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreBaseApiService
import retrofit2.Response

class GenericApiRepoImpl(
    private val chatCoreApiService: ChatCoreBaseApiService
) {
    private class DynamicRequestGetResponse(
        private val service: ChatCoreBaseApiService,
        private val url: String,
        private val requestContent: RequestActionContent
    ) {
        suspend operator fun invoke(): Response<DynamicRequestResponse> {

            // A null params map is replaced by an empty one, so the service always receives a
            // non-null query map.
            val params = requestContent.params ?: hashMapOf()
            return service.dynamicRequestGET(url, params)
        }
    }

    private class DynamicRequestPostResponse(
        private val service: ChatCoreBaseApiService,
        private val url: String,
        private val requestContent: RequestActionContent
    ) {
        suspend operator fun invoke(): Response<DynamicRequestResponse> {
            val params = requestContent.params ?: hashMapOf()
            // The body gets the same fallback, so a POST with no body content still sends an empty
            // map.
            val body = requestContent.body ?: hashMapOf()

            return service.dynamicRequestPOST(url, params, body)
        }
    }
}
