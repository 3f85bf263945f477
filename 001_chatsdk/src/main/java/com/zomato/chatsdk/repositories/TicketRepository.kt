/*
 * Fetches the app config and the new-ticket form, and raises tickets, through the ticket API
 * service. All media-upload work is handed to a helper. Each suspend call runs its request inside
 * callWithRetryAndRefresh and logs success on the returned response. Any Exception is logged
 * against that call's endpoint and turned into an internal error response, so callers get a
 * ChatCoreBaseResponse typed with that endpoint's result instead of a thrown Exception. The
 * upload-manager methods forward straight to the helper, and the lifecycle methods run the base
 * class step before the helper's.
 */
package com.zomato.chatsdk.repositories

import androidx.lifecycle.LiveData

import com.zomato.chatsdk.chatcorekit.network.response.AppConfigResponse
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.MediaFileUploadData
import com.zomato.chatsdk.chatcorekit.network.response.NewTicketFormApiData
import com.zomato.chatsdk.chatcorekit.network.response.RaiseTicketResponse
import com.zomato.chatsdk.chatcorekit.network.response.TicketFormData
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.chatcorekit.network.service.TicketCoreApiService
import com.zomato.chatsdk.chatsdk.BaseCoroutineRepo
import com.zomato.chatsdk.chatsdk.ChatUploadManager
import com.zomato.chatsdk.repositories.data.UploadMediaQueueData
import com.zomato.chatsdk.repositories.shared.ChatDynamicFormMediaUploadHelperImpl
import com.zomato.chatsdk.utils.helpers.trackJumboFailureLogs
import com.zomato.chatsdk.utils.helpers.trackJumboSuccessLogs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class TicketRepository(private val ticketingService: TicketCoreApiService, ticketingThirdPartyClientService: TicketCoreApiService) : BaseCoroutineRepo(), ChatUploadManager {

    /**
     * The helper is built from both services, and ticketingThirdPartyClientService is stored
     * nowhere else, so only the helper uses it.
     */
    val mediaUploadHelper: ChatUploadManager = ChatDynamicFormMediaUploadHelperImpl(ticketingService, ticketingThirdPartyClientService)

    suspend fun getAppConfig(): ChatCoreBaseResponse<AppConfigResponse> {
        try {
            var baseResponse = callWithRetryAndRefresh { ticketingService.getAppConfigResponse() }
            baseResponse.trackJumboSuccessLogs()
            return baseResponse
        } catch (e: Exception) {
            e.trackJumboFailureLogs(ChatCoreApiServiceEndPoints.GET_APP_CONFIG)
            // The error text is the exception's toString, which holds its class name and message.
            return ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(e.toString())
        }
    }

    suspend fun getNewTicketForm(): ChatCoreBaseResponse<NewTicketFormApiData> {
        try {
            var baseResponse = callWithRetryAndRefresh { ticketingService.getNewTicketFormResponse() }
            baseResponse.trackJumboSuccessLogs()
            return baseResponse
        } catch (e: Exception) {
            e.trackJumboFailureLogs(ChatCoreApiServiceEndPoints.GET_NEW_TICKET_FORM)
            return ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(e.toString())
        }
    }

    /**
     * postData goes to the service unchanged, and its element type is not checked here.
     */
    suspend fun raiseTicket(postData: ArrayList<*>): ChatCoreBaseResponse<RaiseTicketResponse> {
        try {
            var baseResponse = callWithRetryAndRefresh { ticketingService.raiseTicketResponse(postData) }
            baseResponse.trackJumboSuccessLogs()
            return baseResponse
        } catch (e: Exception) {
            e.trackJumboFailureLogs(ChatCoreApiServiceEndPoints.POST_RAISE_NEW_TICKET)
            return ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(e.toString())
        }
    }

    /**
     * Base state is cleared before the helper's, so a single call resets both.
     */
    override fun clearState() {
        super.clearState()
        mediaUploadHelper.clearState()
    }

    /**
     * The same scope goes first to the base class and then to the helper, so upload work runs in
     * the caller's scope.
     */
    override fun startWork(scope: CoroutineScope) {
        super.startWork(scope)
        mediaUploadHelper.startWork(scope)
    }

    override fun getUploadJob(): Job? {
        return mediaUploadHelper.getUploadJob()
    }

    override fun getMediaUploads(): LiveData<Pair<String, MediaFileUploadData>> {
        return mediaUploadHelper.getMediaUploads()
    }

    override fun getTicketForms(): List<TicketFormData>? {
        return mediaUploadHelper.getTicketForms()
    }

    override fun setTicketForms(ticketForms: List<TicketFormData>?) {
        mediaUploadHelper.setTicketForms(ticketForms)
    }

    override fun enqueueUpload(uploadMediaQueue: UploadMediaQueueData) {
        mediaUploadHelper.enqueueUpload(uploadMediaQueue)
    }

}
