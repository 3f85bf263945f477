/*
 * The new-ticket screen's calls: app config, the ticket form and raising the ticket, plus the
 * shared upload and request calls. The functions with bodies take the shapes the ticket
 * repository holds.
 */
package com.zomato.chatsdk.chatcorekit.network.service

import com.zomato.chatsdk.chatcorekit.network.request.RaiseTicketRequest
import com.zomato.chatsdk.chatcorekit.network.response.AppConfigResponse
import com.zomato.chatsdk.chatcorekit.network.response.NewTicketFormApiData
import com.zomato.chatsdk.chatcorekit.network.response.RaiseTicketResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface TicketCoreApiService : ChatCoreBaseApiService {

    @GET
    suspend fun getAppConfig(
        @Url url: String = ChatCoreApiServiceEndPoints.GET_APP_CONFIG
    ): Response<AppConfigResponse>

    @GET
    suspend fun getNewTicketForm(
        @Url url: String = ChatCoreApiServiceEndPoints.GET_NEW_TICKET_FORM
    ): Response<NewTicketFormApiData>

    @POST
    suspend fun raiseNewTicket(
        @Url url: String = ChatCoreApiServiceEndPoints.POST_RAISE_NEW_TICKET,
        @Body raiseTicketRequest: RaiseTicketRequest
    ): Response<RaiseTicketResponse>

    suspend fun getAppConfigResponse(): Response<AppConfigResponse> = getAppConfig()

    suspend fun getNewTicketFormResponse(): Response<NewTicketFormApiData> = getNewTicketForm()

    /** postData holds the form answers. */
    suspend fun raiseTicketResponse(postData: ArrayList<*>): Response<RaiseTicketResponse> =
        raiseNewTicket(raiseTicketRequest = RaiseTicketRequest(postData))
}
