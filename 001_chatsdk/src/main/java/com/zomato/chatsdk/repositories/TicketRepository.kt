/*
 * Each method calls one ticket endpoint (app config, the new-ticket form, or ticket submission)
 * through the base repo's retry-and-refresh call and returns that call's typed result, which may
 * be null.
 */
package com.zomato.chatsdk.repositories

import com.zomato.chatsdk.chatcorekit.network.request.RaiseTicketRequest
import com.zomato.chatsdk.chatcorekit.network.response.AppConfigResponse
import com.zomato.chatsdk.chatcorekit.network.response.NewTicketFormApiData
import com.zomato.chatsdk.chatcorekit.network.response.RaiseTicketResponse
import com.zomato.chatsdk.chatcorekit.network.service.TicketCoreApiService
import com.zomato.chatsdk.chatsdk.BaseCoroutineRepo

class TicketRepository(val ticketApiService: TicketCoreApiService) : BaseCoroutineRepo() {

    suspend fun getAppConfig(): AppConfigResponse? = callWithRetryAndRefresh {
        ticketApiService.getAppConfig()
    }

    suspend fun getNewTicketForm(): NewTicketFormApiData? = callWithRetryAndRefresh {
        ticketApiService.getNewTicketForm()
    }

    /**
     * The list goes unchanged into RaiseTicketRequest, so the request type alone sets the shape of
     * its elements.
     */
    suspend fun raiseTicket(list: ArrayList<*>): RaiseTicketResponse? = callWithRetryAndRefresh {
        ticketApiService.raiseNewTicket(raiseTicketRequest = RaiseTicketRequest(list))
    }

}
