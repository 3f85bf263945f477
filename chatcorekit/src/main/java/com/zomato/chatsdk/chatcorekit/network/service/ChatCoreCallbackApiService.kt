/*
 * The callback screen's calls: pub/sub config, creating or restarting a callback session,
 * cancelling it and asking for another call. Each ...Call function is the same request in the
 * shape the callback repository uses.
 */
package com.zomato.chatsdk.chatcorekit.network.service

import com.zomato.chatsdk.chatcorekit.network.request.CallbackSessionRequest
import com.zomato.chatsdk.chatcorekit.network.request.SupportedActionTypes
import com.zomato.chatsdk.chatcorekit.network.response.PubSubConfigResponse
import com.zomato.chatsdk.chatcorekit.network.response.StartCallbackSessionResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Unlike ChatCoreApiService, this does not extend ChatCoreBaseApiService, so it has no upload or
 * dynamic calls. Its paths still come from ChatCoreApiServiceEndPoints on each call: with prefix
 * "" and omni off, a callback session is requested at "callback/session".
 */
interface ChatCoreCallbackApiService {

    @GET
    suspend fun getPubsubConfig(
        @Url url: String = ChatCoreApiServiceEndPoints.GET_PUB_SUB_CONFIG
    ): Response<PubSubConfigResponse>

    @POST
    suspend fun getOrCreateCallbackRequest(
        @Url url: String = ChatCoreApiServiceEndPoints.GET_CREATE_CALLBACK,
        @Body request: CallbackSessionRequest
    ): Response<StartCallbackSessionResponse>

    /**
     * No body is sent, and the response's body type is nullable, unlike the other calls here.
     */
    @POST
    suspend fun cancelCallbackRequest(
        @Url url: String = ChatCoreApiServiceEndPoints.POST_CANCEL_CALLBACK
    ): Response<StartCallbackSessionResponse?>

    @POST
    suspend fun requestCallbackAgain(
        @Url url: String = ChatCoreApiServiceEndPoints.POST_REQUEST_CALL_AGAIN
    ): Response<StartCallbackSessionResponse>

    /**
     * Each ...Call wrapper calls its request with every default, so the path is always the current
     * endpoint and cannot be overridden through it.
     */
    suspend fun getPubSubConfigCall(): Response<PubSubConfigResponse> = getPubsubConfig()

    /**
     * Both orderId and actionData may be null; they are wrapped as they are into the
     * CallbackSessionRequest body.
     */
    suspend fun getOrCreateCallbackSessionCall(
        orderId: String?,
        actionData: SupportedActionTypes?
    ): Response<StartCallbackSessionResponse> =
        getOrCreateCallbackRequest(request = CallbackSessionRequest(orderId, actionData))

    suspend fun cancelCallbackRequestCall(): Response<StartCallbackSessionResponse?> = cancelCallbackRequest()

    suspend fun requestCallAgainCall(): Response<StartCallbackSessionResponse> = requestCallbackAgain()
}
