/*
 * Runs the startup sequence for a chat listing screen: it fetches the tokens, then either forwards
 * a tapped API-call action or loads listing data, and reports the outcome through LiveData.
 * initiateStartupFlow runs everything in one coroutine under CoroutineErrorHandler. Step 0 gets an
 * access token and a payload token, and the way it does so depends on the omni ticketing flow
 * check. Step 1 either hands off the action or loads the listing. If any step fails, its error
 * code goes to errorMessage and the flow stops; if the listing loads, listingLoaded becomes true.
 * payloadToken is shared by both token fetchers, and each copy is pushed into
 * ChatCoreResourceUtils.
 */
package com.zomato.chatsdk.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zomato.chatsdk.chatcorekit.init.ChatSdkUserAuthData
import com.zomato.chatsdk.chatcorekit.network.helpers.ChatAPICallOnTapHelper
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.ChatGenericListingResponseData
import com.zomato.chatsdk.chatcorekit.network.response.GoToActionData
import com.zomato.chatsdk.chatcorekit.network.response.PayloadTokenData
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.chatsdk.ChatApiResultCallback
import com.zomato.chatsdk.chatsdk.ChatSdkSettings
import com.zomato.chatsdk.chatuikit.helpers.getFullTimeString
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.chatsdk.repositories.ChatGenericListingRepository
import com.zomato.chatsdk.utils.helpers.evaluateStepZeroResults
import com.zomato.chatsdk.utils.helpers.fetchAndSaveAccessToken
import com.zomato.chatsdk.utils.helpers.getAccessTokenForExternalClient
import com.zomato.chatsdk.utils.helpers.trackTopLevelCoroutineException
import com.zomato.ui.atomiclib.data.action.ActionItemData
import com.zomato.ui.atomiclib.data.action.ApiCallActionData
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

class ChatGenericListingVM(val repo: ChatGenericListingRepository) : ViewModel() {
    /**
     * Fill this before calling initiateStartupFlow, because the flow sends it to the external
     * payload-token fetch, to the listing fetch and as additionalPayload on an ApiCallActionData.
     */
    var payloadArgs: java.util.HashMap<String, String> = java.util.HashMap<String, String>()
    /**
     * If its actionData is an ApiCallActionData, startup triggers that call in place of the
     * listing fetch.
     */
    var actionItem: ActionItemData? = null
    var journeyId: String? = null
    var pageId: String? = null
    var goToAction: GoToActionData? = null
    /**
     * Raised by the screen when the error layout is prepared.
     */
    var errorPending: Boolean = false

    /**
     * Both are the repository's own objects, so anything the repository posts reaches this
     * ViewModel's observers directly.
     */
    val listingState = repo.responseData
    val listingResponse: MutableLiveData<ChatCoreBaseResponse<ChatGenericListingResponseData>> = repo.secondaryResponse

    fun initiateStartupFlow() {
        var startTime = System.currentTimeMillis()

        val startParams = hashMapOf<String, String>(
            Pair("current_time", startTime.toString())
        )
        ZChatSDKLogger.trackJumboLogs("LOADER_VISIBLE", startParams)
        // Counts how many times startup has run, and the final load-time log reports it as params.
        loaderCount++

        viewModelScope.launch(CoroutineErrorHandler(CoroutineExceptionHandler.Key)) {
            // Parallel call - A - Access token fetch | B - payload token fetch
            var currentTime = System.currentTimeMillis()

            // The omni path runs its two token steps one after the other, because the payload
            // token is fetched only after the external access token succeeds.
            if (ChatCoreApiServiceEndPoints.isOmniTicketingFlow()) {
                // Because await follows async at once, the work runs on IO but this coroutine
                // waits for it before going on.
                val externalAccessResp = async(Dispatchers.IO) { getAccessTokenForExternalClient(null) }.await()

                // evaluate step-0 results
                val (isSuccess, errorCode) = evaluateStepZeroResults(listOf(externalAccessResp))

                // log step0 result
                val step0ExtResultValue = if (isSuccess) "SUCCESS" else "FAILURE"
                ZChatSDKLogger.trackJumboLogs(id = "EXTERNAL_CLIENT_ACCESS_TOKEN_STATUS", data = step0ExtResultValue)

                // Return from the loader
                if (step0ExtResultValue == "FAILURE") {
                    // The error code comes from evaluateStepZeroResults; returning here skips the
                    // listing and the success logs.
                    errorMessage.postValue(errorCode)
                    return@launch
                }

                // ------------------------------------------------------------- //

                val payloadTokenResp = async(Dispatchers.IO) { getPayloadTokenForExternalClient(payloadArgs) }.await()

                // evaluate step-0 results
                val (isTokenFetchSuccess, tokenErrorCode) = evaluateStepZeroResults(listOf<Pair<Boolean, Int>>(payloadTokenResp))

                // log step0 result
                val step0TokenPayloadResultValue = if (isTokenFetchSuccess) "SUCCESS" else "FAILURE"
                ZChatSDKLogger.trackJumboLogs(id = "EXTERNAL_CLIENT_PAYLOAD_TOKEN_STATUS", data = step0TokenPayloadResultValue)

                // Return from the loader
                if (step0TokenPayloadResultValue == "FAILURE") {
                    errorMessage.postValue(tokenErrorCode)
                    return@launch
                }

                currentTime = System.currentTimeMillis()
                // Both timings measure from startTime here, so a start at 1000 and a current time
                // of 1800 gives "800" for each.
                val paramsStep0GenerationCompleted = hashMapOf(
                    Pair("current_time", currentTime.toString()),
                    Pair("time_taken", (currentTime - startTime).toString()),
                    Pair("total_time_since_start",(currentTime-startTime).toString())
                )
                ZChatSDKLogger.trackJumboLogs("STEP_0_DONE", paramsStep0GenerationCompleted)
            } else {
                // The non-omni path runs the two fetches in parallel; awaitAll waits for both and
                // returns their Pair results in argument order.
                val step0JobList = awaitAll(
                    async(Dispatchers.IO) { fetchAndSaveAccessToken() },
                    async(Dispatchers.IO) { fetchPayloadToken() }
                )

                // evaluate step-0 results
                val (step0result, step0errorcode) = evaluateStepZeroResults(step0JobList)

                // log step0 result
                val step0ResultValue = if (step0result) "STEP_0_DONE" else "STEP_0_FAILED"
                currentTime = System.currentTimeMillis()
                ZChatSDKLogger.trackJumboLogs(step0ResultValue, hashMapOf(
                    Pair("current_time", currentTime.toString()),
                    Pair("time_taken", (currentTime - startTime).toString()),
                    Pair("total_time_since_start",(currentTime-startTime).toString())
                ))

                // Return from the loader
                if (step0ResultValue == "STEP_0_FAILED") {
                    errorMessage.postValue(step0errorcode)
                    return@launch
                }
            }

            // Send API call on Tap Data forward
            val actionData = actionItem?.actionData
            // Only ApiCallActionData takes this branch; any other action type, or no action at
            // all, falls through to the listing fetch.
            if (actionData is ApiCallActionData) {
                actionData.additionalPayload = payloadArgs
                ChatAPICallOnTapHelper.triggerNetworkCall(
                    triggeredFrom = "CHAT",
                    apiCallActionData = actionData,
                    activity = repo.activity,
                    callback = ChatApiResultCallback(repo, actionData)
                )
                // Returning here means listingLoaded is not posted and the load-time log is not
                // written; ChatApiResultCallback handles the result.
                return@launch

            }

            // Otherwise fetch the listing data
            val listingApiJob = async(Dispatchers.IO) { repo.fetchListingResponseData(HashMap<String, Any>(payloadArgs)) }
            val listApiResp = listingApiJob.await()

            run {
                // currentTime still holds the end of step 0, so time_taken covers only step 1
                // while total_time_since_start counts from startTime.
                val startedAt = currentTime

                // log step-1 result
                val step1ResultValue = if (listApiResp?.status != ChatCoreApiStatus.ERROR) "STEP_1_DONE" else "STEP_1_FAILED"
                currentTime = System.currentTimeMillis()
                ZChatSDKLogger.trackJumboLogs(step1ResultValue, hashMapOf(
                    Pair("current_time", currentTime.toString()),
                    Pair("time_taken", (currentTime - startedAt).toString()),
                    Pair("total_time_since_start",(currentTime-startTime).toString())
                ))

                // A response that is not SUCCESS gives its error code, or -1 when it has no error,
                // so ERROR with error.code 500 gives 500; the value is only used when step 1
                // failed.
                val listingResponseState: Int = if (listApiResp?.status != ChatCoreApiStatus.SUCCESS) {
                    listApiResp?.error?.code ?: -1
                } else {
                    -1
                }
                // Return from the loader
                val pair = Pair(step1ResultValue, listingResponseState)
                val gkey = pair.first
                if (gkey == "STEP_1_FAILED") {
                    val gValue = pair.second
                    errorMessage.postValue(gValue)
                    return@launch
                }
            }

            // This is reached only when the listing fetch did not fail.
            listingLoaded.postValue(true)

            // log total load time
            ZChatSDKLogger.trackJumboLogs(
                id = "SUPPORT_HUB_WINDOW_LOADED",
                data = getFullTimeString(System.currentTimeMillis() - startTime),
                params = loaderCount.toString()
            )
        }
    }


    /**
     * Holds the failing step's code, which is -1 when none was available.
     */
    val errorMessage = MutableLiveData<Int>()
    val listingLoaded = MutableLiveData<Boolean>()
    /**
     * Once this is non-null, fetchPayloadToken reuses it and makes no new request.
     */
    var payloadToken: String? = null

    private var loaderCount = 0

    /**
     * Once the startup has been retried as often as the retry screen allows, the retry opens the
     * web form instead.
     */
    val osLiteFormEnabled: Boolean
        get() = loaderCount > ChatSdkSettings.retryScreenRetriesCount
    private var isLoaderVisible = false
    val loaderVisible = MutableLiveData<Int>()


    /**
     * Returns whether a non-empty token was obtained, plus the HTTP code. The code stays -1 on the
     * cached path or when sdkInitInterface or its response is null. The token is stored in
     * ChatCoreResourceUtils even when it is null.
     */
    suspend fun fetchPayloadToken() : Pair<Boolean, Int> {
        var token: String?
        var httpCode: Int = -1
        if (payloadToken == null) {
            val response = ChatSdk.sdkInitInterface?.fetchPayloadToken(null)
            token = response?.payloadToken
            httpCode = response?.httpCode ?: -1
        } else {
            token = payloadToken
        }

        payloadToken = token
        ChatCoreResourceUtils.setPayloadToken(payloadToken)
        // A host that answers 2xx without a token needs none (as in NewTicketActivityVM).
        return Pair(!token.isNullOrEmpty() || httpCode in 200..299, httpCode)
    }


    /**
     * Fetches the payload token through the repository for the omni flow. The returned code is
     * apiCallMetaData.code, or -1, in every branch, so a success also carries that code.
     */
    suspend fun getPayloadTokenForExternalClient(payloadData: HashMap<String, String>?): Pair<Boolean, Int> {
        val response: ChatCoreBaseResponse<PayloadTokenData>? = repo.fetchPayloadToken(payloadData?.let { HashMap<String, Any>(it) })
        val errorCode = response?.apiCallMetaData?.code ?: -1
        when (response?.status) {
            ChatCoreApiStatus.SUCCESS -> {
                payloadToken = response.data?.payloadData?.token
                // Saves user auth data wrapping the current access token, then saves the new
                // payload token.
                ChatCoreResourceUtils.saveChatSdkUserTokenData(ChatSdkUserAuthData(ChatCoreResourceUtils.getAccessToken()))
                ChatCoreResourceUtils.setPayloadToken(payloadToken)
                return Pair(true, errorCode)
            }

            ChatCoreApiStatus.LOGOUT_USER_ERROR -> {
                // A logout error posts 1 to loaderVisible, so observers can react, and still
                // reports failure.
                loaderVisible.postValue(1)
                return Pair(false, errorCode)
            }

            else -> {
                return Pair(false, errorCode)
            }
        }
    }

    /**
     * An exception left uncaught by the startup coroutine is tracked under the tag "startup_flow".
     * Passing the handler key lets this element fill the coroutine context's exception-handler
     * slot.
     */
    class CoroutineErrorHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            exception.trackTopLevelCoroutineException(tag = "startup_flow")
        }
    }

    /**
     * Lets ViewModelProvider build this ViewModel with its repository argument. create returns
     * this class whatever modelClass asks for, so it should only be used for ChatGenericListingVM.
     */
    class ViewModelFactory(private val repo: ChatGenericListingRepository) : ViewModelProvider.NewInstanceFactory() {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return ChatGenericListingVM(repo) as T
        }
    }

    companion object {
        var sequence = 0
    }
}
