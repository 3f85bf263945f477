/*
 * Sends one request described by a RequestActionContent as GET or POST through the shared
 * retry-and-refresh wrapper and returns the request paired with its response. Any failure,
 * including an unsupported method, is logged and turned into an internal error response, so null
 * comes back only when the method or URL is missing.
 * Unused helpers from the older service API stay below: they wrap generic dynamic requests made
 * through ChatCoreBaseApiService. Each private nested class
 * captures the service, a target URL and a RequestActionContent. Calling it as a function sends
 * one GET or POST and returns the raw Retrofit Response.
 */
package com.zomato.chatsdk.repositories.shared

import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.DynamicRequestResponse
import com.zomato.chatsdk.chatcorekit.network.response.RequestActionContent
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreBaseApiService
import com.zomato.chatsdk.utils.helpers.trackJumboFailureLogs
import com.zomato.chatsdk.utils.helpers.trackJumboSuccessLogs
import retrofit2.Response
import java.util.Locale

class GenericApiRepoImpl(private val chatCoreApiService: ChatCoreBaseApiService) {

    suspend fun callDynamicRequest(requestContent: RequestActionContent): Pair<RequestActionContent, ChatCoreBaseResponse<DynamicRequestResponse>>? {
        val requestMethod = requestContent.requestType
        val requestUrl = requestContent.url
        // Without both a method and a URL there is nothing to send, so the caller gets null and no
        // network call is made.
        if (requestMethod == null || requestUrl == null) {
            return null
        }
        return try {
            // Upper-casing the method lets values such as "get" or "Post" match the branches
            // below.
            val baseResponse = when (requestMethod.uppercase(Locale.getDefault())) {
                "GET" -> {
                    ChatCoreBaseResponse.callApiWithRetryAndRefreshToken {
                        chatCoreApiService.getDynamicResponse(
                            requestUrl, requestContent
                        )
                    }
                }
                "POST" -> {
                    ChatCoreBaseResponse.callApiWithRetryAndRefreshToken {
                        chatCoreApiService.postDynamicResponse(
                            requestUrl, requestContent
                        )
                    }
                }
                else -> {
                    // This exception is caught below, so an unknown method yields the same
                    // error-response pair as a failed network call.
                    throw Exception("Invalid request type")
                }
            }
            baseResponse.trackJumboSuccessLogs()
            (requestContent to baseResponse)
        } catch (e: Exception) {
            // On failure the original request is still returned, now paired with an internal error
            // response built from the exception text.
            trackJumboFailureLogs(e, requestUrl)
            (requestContent to
                    ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(e.toString()))
        }
    }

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
