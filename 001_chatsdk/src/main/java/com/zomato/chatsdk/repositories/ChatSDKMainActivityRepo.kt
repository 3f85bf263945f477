/*
 * Holds the chat API service and three LiveData channels that report results for individual
 * messages, batches of messages and media URLs. Each nested exception handler is attached to a
 * coroutine's context; when that coroutine fails, it posts an internal-error response to its
 * channel, keyed by the message id or message list it was built with, and reports the throwable.
 * The private suspend helpers wrap single API service calls and return the raw Retrofit response.
 * chatCoreApiService is lateinit, so it must be assigned before any helper runs, or the access
 * throws UninitializedPropertyAccessException.
 */
package com.zomato.chatsdk.repositories

import androidx.lifecycle.MutableLiveData
import com.zomato.chatsdk.chatcorekit.network.request.IssueMetaData
import com.zomato.chatsdk.chatcorekit.network.request.StartSessionRequest
import com.zomato.chatsdk.chatcorekit.network.request.SupportedActionTypes
import com.zomato.chatsdk.chatcorekit.network.response.AppConfigResponse
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.DeferredAppConfig
import com.zomato.chatsdk.chatcorekit.network.response.GetMessageResponse
import com.zomato.chatsdk.chatcorekit.network.response.StartSessionResponse
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiService
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.repositories.data.SendMessageQueueData
import com.zomato.chatsdk.utils.helpers.trackTopLevelCoroutineException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import retrofit2.Response

class ChatSDKMainActivityRepo {

    /**
     * Each value pairs a message id with its response, so observers can tell which message a
     * success or failure belongs to.
     */
    var sendMessageResult : MutableLiveData<Pair<String, ChatCoreBaseResponse<*>>> = MutableLiveData()

    /**
     * The first element holds the batch of messages the response applies to.
     */
    var multiMessageResult : MutableLiveData<Pair<List<*>, ChatCoreBaseResponse<*>>> = MutableLiveData()

    lateinit var chatCoreApiService : ChatCoreApiService

    var mediaUrlResult : MutableLiveData<Pair<String, ChatCoreBaseResponse<*>>> = MutableLiveData()


    /**
     * Passing the CoroutineExceptionHandler key to the base class lets coroutines launched with
     * this element in their context find it and send it their uncaught exceptions.
     */
    class MessageExceptionHandler(private val repo : ChatSDKMainActivityRepo, private val data: SendMessageQueueData)
        : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler
    {
        override fun handleException(context: CoroutineContext, exception: Throwable)
        {
            // postValue can be called from a background thread, and the value is delivered to
            // observers on the main thread. The exception's toString text becomes the error
            // message.
            repo.sendMessageResult.postValue(Pair(data.messageId, ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(exception.toString())))
            trackTopLevelCoroutineException(exception, flowName = "send_message_flow")
        }
    }


    class MultiMessageExceptionHandler(private val repo: ChatSDKMainActivityRepo, private val messages: List<*>)
        : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler
    {
        override fun handleException(context: CoroutineContext, exception: Throwable)
        {
            // The whole list is posted, so an observer gets one failure that covers every message
            // in the batch.
            repo.multiMessageResult.postValue(Pair(messages, ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(exception.toString())))
            trackTopLevelCoroutineException(exception, flowName = "send_multi_failed_message_flow")
        }
    }


    class MediaUrlExceptionHandler(private val repo: ChatSDKMainActivityRepo, private val messageId: String)
        : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler
    {
        override fun handleException(context: CoroutineContext, exception: Throwable)
        {
            repo.mediaUrlResult.postValue(Pair(messageId, ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(exception.toString())))
            // The endpoint is reported in place of a flow name
            trackTopLevelCoroutineException(exception, ChatCoreApiServiceEndPoints.GET_MEDIA_URL)
        }
    }


    private suspend fun callGetAppConfig(): Response<AppConfigResponse> {
        return chatCoreApiService.getAppConfig()
    }

    private suspend fun callGetFeedbackPageConfig(): Response<DeferredAppConfig> {
        return chatCoreApiService.getDeferredAppConfig()
    }

    private suspend fun callGetMessages(
        pageSize: Int,
        hasServerSideCursor: Boolean,
        before: String?,
        after: String?
    ): Response<GetMessageResponse> {
        // Redirection is always allowed here, while the poll request lets the caller decide.
        return chatCoreApiService.getUserMessagesRequest(
            page = pageSize,
            hasServerSideCursor = hasServerSideCursor,
            before = before,
            after = after,
            denyRedirection = false
        )
    }

    private suspend fun callGetPollMessages(
        page: Int,
        pollId: String?,
        afterMessageId: String?,
        denyRedirection: Boolean
    ): Response<GetMessageResponse> {
        // The poll id doubles as the before cursor. A null pollId sends hasServerSideCursor true
        // with no before value, and a pollId of "p1" sends false with before "p1".
        return chatCoreApiService.getUserMessagesRequest(
            url = ChatCoreApiServiceEndPoints.GET_USER_POLL_MESSAGE,
            page = page,
            hasServerSideCursor = pollId == null,
            before = pollId,
            after = afterMessageId,
            denyRedirection = denyRedirection
        )
    }

    private suspend fun callGetOrCreateIssue(
        issue_id: String,
        metaData: IssueMetaData? = null,
        supportedActionTypes: SupportedActionTypes? = null,
    ): Response<StartSessionResponse> {
        // metaData and supportedActionTypes default to null and go into the request unchanged, so
        // a caller may pass just the issue id.
        val requestBody = StartSessionRequest(issue_id, metaData, supportedActionTypes)
        return chatCoreApiService.getOrStartSessionRequest(request = requestBody)
    }

}
