/*
 * The chat screen's calls to the chat API: app config, the session, messages (fetch, poll, send in
 * each form), bot replies, upload completion, user and pub/sub config, media addresses, payload
 * tokens, feedback, participants, receipts, the push token sync and file downloads. Paths default
 * to ChatCoreApiServiceEndPoints, so they follow the flow the open screen set.
 */
package com.zomato.chatsdk.chatcorekit.network.service

import com.zomato.chatsdk.chatcorekit.network.request.BusinessContext
import com.zomato.chatsdk.chatcorekit.network.request.CompleteUploadedFileBody
import com.zomato.chatsdk.chatcorekit.network.request.FCMTokenRequestBody
import com.zomato.chatsdk.chatcorekit.network.request.MultiMessageRequest
import com.zomato.chatsdk.chatcorekit.network.request.MultimediaMessageBody
import com.zomato.chatsdk.chatcorekit.network.request.ReceiptsEventsBody
import com.zomato.chatsdk.chatcorekit.network.request.SendMessageRequest
import com.zomato.chatsdk.chatcorekit.network.request.StartSessionRequest
import com.zomato.chatsdk.chatcorekit.network.request.ZiaSubmitRequest
import com.zomato.chatsdk.chatcorekit.network.response.AppConfigResponse
import com.zomato.chatsdk.chatcorekit.network.response.CSATForm
import com.zomato.chatsdk.chatcorekit.network.response.CompleteUploadResponse
import com.zomato.chatsdk.chatcorekit.network.response.DeferredAppConfig
import com.zomato.chatsdk.chatcorekit.network.response.GetMessageResponse
import com.zomato.chatsdk.chatcorekit.network.response.MediaUrlResponse
import com.zomato.chatsdk.chatcorekit.network.response.MultiMessageResponse
import com.zomato.chatsdk.chatcorekit.network.response.ParticipantList
import com.zomato.chatsdk.chatcorekit.network.response.PayloadTokenData
import com.zomato.chatsdk.chatcorekit.network.response.PubSubConfigResponse
import com.zomato.chatsdk.chatcorekit.network.response.ReadReceiptsResponse
import com.zomato.chatsdk.chatcorekit.network.response.SendMessageResponse
import com.zomato.chatsdk.chatcorekit.network.response.StartSessionResponse
import com.zomato.chatsdk.chatcorekit.network.response.SubmitCSAT
import com.zomato.chatsdk.chatcorekit.network.response.SubmitCSATResponse
import com.zomato.chatsdk.chatcorekit.network.response.UserDetailsResponse
import com.zomato.chatsdk.chatcorekit.network.response.ZiaSubmitResponse
import com.zomato.ui.atomiclib.data.action.ApiCallActionResponse
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ChatCoreApiService : ChatCoreBaseApiService {

    /**
     * Resolves to "app-config" under the current prefix; TicketCoreApiService declares the same
     * request on the same default path.
     */
    @GET
    suspend fun getAppConfig(
        @Url url: String = ChatCoreApiServiceEndPoints.GET_APP_CONFIG
    ): Response<AppConfigResponse>

    /**
     * Goes to "app-config/deferred", the app config path with one more segment.
     */
    @GET
    suspend fun getDeferredAppConfig(
        @Url url: String = ChatCoreApiServiceEndPoints.DEFERRED_APP_CONFIG
    ): Response<DeferredAppConfig>

    /**
     * One page of the open conversation's messages; with GET_USER_POLL_MESSAGE as url, the
     * messages that arrived after the given ones.
     */
    @GET
    suspend fun getUserMessagesRequest(
        @Url url: String = ChatCoreApiServiceEndPoints.GET_USER_MESSAGE,
        @Query("page") page: Int,
        @Query("has_server_side_cursor") hasServerSideCursor: Boolean,
        @Query("before") before: String?,
        @Query("after") after: String?,
        @Query("deny_redirection") denyRedirection: Boolean
    ): Response<GetMessageResponse>

    /**
     * Posts the StartSessionRequest to the "session" path, so with prefix "builder" and omni off
     * the request goes to "builder/session".
     */
    @POST
    suspend fun getOrStartSessionRequest(
        @Url url: String = ChatCoreApiServiceEndPoints.GET_CREATE_SESSION,
        @Body request: StartSessionRequest
    ): Response<StartSessionResponse>

    /**
     * Sends several messages in one MultiMessageRequest to "messages/send-multiple";
     * sendUserMessageRequest below sends a single one to "messages/send".
     */
    @POST
    suspend fun sendMultiMessageRequest(
        @Url url: String = ChatCoreApiServiceEndPoints.SEND_MESSAGES,
        @Body multiMessageRequest: MultiMessageRequest
    ): Response<MultiMessageResponse>

    /**
     * Sends an answer to a bot question; the ZiaSubmitResponse brings back whether it was taken,
     * the bot's reply messages, actions to run and the current session.
     */
    @POST
    suspend fun ziaSubmit(
        @Url url: String = ChatCoreApiServiceEndPoints.POST_BOT,
        @Body body: ZiaSubmitRequest
    ): Response<ZiaSubmitResponse>

    /**
     * Takes the same MultimediaMessageBody as sendMultimediaMessage but has a different path and
     * returns an ApiCallActionResponse. The default is the non-ticketing bot-flow path; to reach
     * SEND_NEW_BOT_FLOW_MULTIMEDIA_MESSAGE_TICKETING, that value has to be passed as url.
     */
    @POST
    suspend fun sendNewBotFlowMultimediaMessage(
        @Url url: String = ChatCoreApiServiceEndPoints.SEND_NEW_BOT_FLOW_MULTIMEDIA_MESSAGE,
        @Body body: MultimediaMessageBody
    ): Response<ApiCallActionResponse>

    /**
     * Returns the same CompleteUploadResponse type as completeUpload, so both results share one
     * shape.
     */
    @POST
    suspend fun sendMultimediaMessage(
        @Url url: String = ChatCoreApiServiceEndPoints.SEND_MULTIMEDIA_MESSAGE,
        @Body body: MultimediaMessageBody
    ): Response<CompleteUploadResponse>

    /**
     * Posts a CompleteUploadedFileBody to "media/upload/complete", under the same prefix and omni
     * rules as the base service's INITIATE_UPLOAD and UPLOAD_PART paths.
     */
    @POST
    suspend fun completeUpload(
        @Url url: String = ChatCoreApiServiceEndPoints.COMPLETE_UPLOAD,
        @Body body: CompleteUploadedFileBody
    ): Response<CompleteUploadResponse>

    /**
     * Takes no query or body; only the url can vary.
     */
    @GET
    suspend fun getUserDetails(
        @Url url: String = ChatCoreApiServiceEndPoints.GET_USER_DETAILS
    ): Response<UserDetailsResponse>

    /**
     * ChatCoreCallbackApiService declares the same GET on the same default path.
     */
    @GET
    suspend fun getPubsubConfig(
        @Url url: String = ChatCoreApiServiceEndPoints.GET_PUB_SUB_CONFIG
    ): Response<PubSubConfigResponse>

    /**
     * Both ids are non-null, so both query parameters are on every request.
     */
    @GET
    suspend fun getMediaUrl(
        @Url url: String = ChatCoreApiServiceEndPoints.GET_MEDIA_URL,
        @Query("message_id") messageId: String,
        @Query("conversation_id") conversationId: String
    ): Response<MediaUrlResponse>

    /**
     * The payload args go as query parameters and the host's business context as the body.
     */
    @POST
    suspend fun requestPayloadTokenForExternalClient(
        @Url url: String = ChatCoreApiServiceEndPoints.GET_PAYLOAD_TOKEN,
        @QueryMap params: Map<String, String>,
        @Body businessContext: BusinessContext
    ): Response<PayloadTokenData>

    /**
     * Without a business context an empty one is sent.
     */
    suspend fun getPayloadTokenForExternalClient(
        params: HashMap<String, String>,
        businessContext: BusinessContext?
    ): Response<PayloadTokenData> = requestPayloadTokenForExternalClient(
        params = params,
        businessContext = businessContext ?: BusinessContext()
    )

    /**
     * One message per request; several go through sendMultiMessageRequest.
     */
    @POST
    suspend fun sendUserMessageRequest(
        @Url url: String = ChatCoreApiServiceEndPoints.SEND_MESSAGE,
        @Body sendMessageRequest: SendMessageRequest
    ): Response<SendMessageResponse>

    /** Feedback on a conversation. */
    @POST
    suspend fun userSubmitCSAT(
        @Url url: String = ChatCoreApiServiceEndPoints.USER_SUBMIT_CSAT,
        @Body csat: SubmitCSAT
    ): Response<SubmitCSATResponse>

    /** Feedback asked for outside a conversation, by feedback id. */
    @POST
    suspend fun submitCSAT(
        @Url url: String = ChatCoreApiServiceEndPoints.GENERIC_SUBMIT_CSAT,
        @Body csat: SubmitCSAT
    ): Response<SubmitCSATResponse>

    /**
     * Fetches the conversation feedback form by conversation_id from "csat/form"; csatForm below
     * fetches the generic one by feedback_id from "feedback/form".
     */
    @GET
    suspend fun userCsatForm(
        @Url url: String = ChatCoreApiServiceEndPoints.USER_CSAT_FORM,
        @Query("conversation_id") conversationId: String
    ): Response<CSATForm>

    @GET
    suspend fun csatForm(
        @Url url: String = ChatCoreApiServiceEndPoints.GENERIC_CSAT_FORM,
        @Query("feedback_id") feedbackId: String
    ): Response<CSATForm>

    /**
     * Returns the participants of one conversation, chosen by the conversation_id query.
     */
    @GET
    suspend fun getParticipantInfo(
        @Url url: String = ChatCoreApiServiceEndPoints.GET_PARTICIPANT_INFO,
        @Query("conversation_id") conversationId: String
    ): Response<ParticipantList>

    /**
     * Returns the read receipts of a single message: internal_message_id picks the message and
     * conversation_id its conversation.
     */
    @GET
    suspend fun getReadReceipts(
        @Url url: String = ChatCoreApiServiceEndPoints.GET_READ_RECEIPT,
        @Query("internal_message_id") internalMessageId: String,
        @Query("conversation_id") conversationId: String
    ): Response<ReadReceiptsResponse>

    /**
     * Response<Unit> discards any body; only the status of the response tells the caller whether
     * the receipts were taken.
     */
    @POST
    suspend fun sendEventReceipts(
        @Url url: String = ChatCoreApiServiceEndPoints.SEND_EVENT_RECEIPT,
        @Body receiptsEventsBody: ReceiptsEventsBody
    ): Response<Unit>

    /**
     * As with sendEventReceipts, only the status matters, since the body is not read.
     */
    @POST
    suspend fun sendFCMTokenToChatServer(
        @Url url: String = ChatCoreApiServiceEndPoints.SYNC_FCM_TOKEN,
        @Body body: FCMTokenRequestBody
    ): Response<Unit>

    /** Streams the file at an absolute address, without reading it into memory first. */
    @Streaming
    @GET
    suspend fun downloadFile(@Url url: String): Response<ResponseBody>
}
