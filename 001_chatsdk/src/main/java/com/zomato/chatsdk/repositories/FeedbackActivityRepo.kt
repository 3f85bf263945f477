/*
 * Loads and submits CSAT feedback forms on the IO dispatcher and publishes each request's state
 * through two LiveData fields that observers read. Each call first marks its LiveData as loading.
 * It then launches on the inherited scope with an exception handler bound to this repo. The
 * request goes to the conversation endpoint when a conversation ID is present, and to the generic
 * feedback endpoint otherwise. Successes and failures are both logged and posted to the same
 * LiveData, so an observer reads one stream per request type.
 */
package com.zomato.chatsdk.repositories

import androidx.lifecycle.MutableLiveData
import com.zomato.chatsdk.chatcorekit.network.response.CSATForm
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.Feedback
import com.zomato.chatsdk.chatcorekit.network.response.SubmitCSAT
import com.zomato.chatsdk.chatcorekit.network.response.SubmitCSATResponse
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiService
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.chatsdk.BaseCoroutineRepo
import com.zomato.chatsdk.utils.helpers.trackJumboFailureLogs
import com.zomato.chatsdk.utils.helpers.trackJumboSuccessLogs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FeedbackActivityRepo(val chatCoreApiService: ChatCoreApiService) : BaseCoroutineRepo() {

    /**
     * Holds loading, then either the server response or an internal-error response built from the
     * exception text; only submitCSAT and SubmitCsatExceptionHandler write it.
     */
    val submitCsatResult = MutableLiveData<ChatCoreBaseResponse<SubmitCSATResponse>>()
    /**
     * Follows the same loading-then-result sequence, written by getCsatForm and
     * CsatFormExceptionHandler.
     */
    val csatFormResult = MutableLiveData<ChatCoreBaseResponse<CSATForm>>()
    var feedback: Feedback? = null

    fun submitCSAT(submitCSATResponse: SubmitCSAT) {
        // This uses setValue, so submitCSAT must be called on the main thread, and loading is set
        // before the background work starts.
        submitCsatResult.value = ChatCoreBaseResponse.loading()
        // The handler in the context posts to submitCsatResult when a failure escapes the try
        // block; the request itself runs on the IO dispatcher.
        scope.launch(SubmitCsatExceptionHandler(this, submitCSATResponse) + Dispatchers.IO) {
            try {
                val response =
                    callWithRetryAndRefresh(
                        {
                            // The conversation ID wins when both IDs are set: a SubmitCSAT with
                            // conversationId "c1" and feedbackId "f1" goes to userSubmitCSAT.
                            if (submitCSATResponse.conversationId != null) {
                                return@callWithRetryAndRefresh chatCoreApiService.userSubmitCSAT(
                                    csat = submitCSATResponse
                                )
                            } else if (submitCSATResponse.feedbackId != null) {
                                return@callWithRetryAndRefresh chatCoreApiService.submitCSAT(
                                    csat = submitCSATResponse
                                )
                            }
                            // This is reached only when both IDs are null; the catch below turns
                            // it into an internal-error response and logs it without an endpoint
                            // tag.
                            throw Exception("Either of feedback ID or Conversation ID must be non null.")
                        }
                    )
                trackJumboSuccessLogs(response)
                submitCsatResult.postValue(response)
            } catch (e: Exception) {
                // The error response carries only exception.toString(), so observers get the
                // exception class and message, not the stack trace.
                submitCsatResult.postValue(ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(e.toString()))
                // The failure tags repeat the ID precedence used above, so the log names the
                // endpoint that was actually chosen.
                when {
                    submitCSATResponse.conversationId != null -> {
                        trackJumboFailureLogs(e, ChatCoreApiServiceEndPoints.USER_SUBMIT_CSAT)
                    }
                    submitCSATResponse.feedbackId != null -> {
                        trackJumboFailureLogs(e, ChatCoreApiServiceEndPoints.GENERIC_SUBMIT_CSAT)
                    }
                    else -> {
                        trackJumboFailureLogs(e)
                    }
                }
            }
        }
    }

    fun getCsatForm(conversationId: String?, feedbackId: String?) {
        // This uses postValue, unlike submitCSAT, so getCsatForm may be called from any thread.
        csatFormResult.postValue(ChatCoreBaseResponse.loading())

        scope.launch(CsatFormExceptionHandler(this, conversationId, feedbackId) + Dispatchers.IO) {
            try {
                val response =
                    callWithRetryAndRefresh(
                        {
                            // The precedence is the same as in submitCSAT: a non-null
                            // conversationId selects userCsatForm even if feedbackId is also set.
                            if (conversationId != null) return@callWithRetryAndRefresh chatCoreApiService.userCsatForm(conversationId = conversationId)
                            if (feedbackId != null) return@callWithRetryAndRefresh chatCoreApiService.csatForm(
                                feedbackId = feedbackId
                            )
                            // With both IDs null, no request is made and the catch below posts an
                            // internal error.
                            throw Exception("Either of feedback ID or Conversation ID must be non null.")
                        }
                    )
                trackJumboSuccessLogs(response)
                csatFormResult.postValue(response)
            } catch (e: Exception) {
                csatFormResult.postValue(ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(e.toString()))
                // The first non-null ID picks the endpoint tag; with neither ID set, the failure
                // is logged untagged.
                when {
                    conversationId != null -> {
                        trackJumboFailureLogs(e, ChatCoreApiServiceEndPoints.USER_CSAT_FORM)
                    }
                    feedbackId != null -> {
                        trackJumboFailureLogs(e, ChatCoreApiServiceEndPoints.GENERIC_CSAT_FORM)
                    }
                    else -> {
                        trackJumboFailureLogs(e)
                    }
                }
            }
        }
    }
}
