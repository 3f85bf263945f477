/*
 * The support hub's calls: a payload token for an external client and the hub's actions, both
 * keyed by the payload args as query parameters. The ...Call functions take the args as the
 * listing repository holds them and send every value as text.
 */
package com.zomato.chatsdk.chatcorekit.network.service

import com.zomato.chatsdk.chatcorekit.network.response.ChatGenericListingResponseData
import com.zomato.chatsdk.chatcorekit.network.response.PayloadTokenData
import com.zomato.chatsdk.chatcorekit.utils.convertToStringHashMap
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface ChatGenericListingService {

    @POST
    suspend fun getPayloadTokenForExternalClient(
        @Url url: String = ChatCoreApiServiceEndPoints.GET_PAYLOAD_TOKEN,
        @QueryMap queryMap: Map<String, String>
    ): Response<PayloadTokenData>

    @GET
    suspend fun getSupportHubActions(
        @Url url: String = ChatCoreApiServiceEndPoints.SUPPORT_HUB,
        @QueryMap queryMap: Map<String, String>
    ): Response<ChatGenericListingResponseData>

    suspend fun getPayloadTokenCall(data: HashMap<String, Any>?): Response<PayloadTokenData> =
        getPayloadTokenForExternalClient(queryMap = data.convertToStringHashMap())

    suspend fun getChatGenericListingResponseDataCall(data: HashMap<String, Any>): Response<ChatGenericListingResponseData> =
        getSupportHubActions(queryMap = data.convertToStringHashMap())
}
