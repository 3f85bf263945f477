/*
 * Runs a chat window's startup as a chain of network steps inside the caller's coroutine scope,
 * reading and writing state on the given view model. Step 0 gets tokens, step 1 loads four configs
 * in parallel, step 2 fetches messages while subscribing to topics, and step 3 adds locally failed
 * messages. Each step starts only after the one before it succeeded. Every step logs a timing
 * event with the time since the previous step and since startTime. A failure posts an error code
 * to vm.errorLiveData and returns early, and only a full run posts true to vm.isChatLoaded.
 */
package com.zomato.chatsdk.viewmodels

import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.StartSessionResponse
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.chatsdk.ChatSdkSettings
import com.zomato.chatsdk.chatsdk.ConfigHolder
import com.zomato.chatsdk.chatuikit.helpers.getFullTimeString
import com.zomato.chatsdk.utils.helpers.evaluateStepZeroResults
import com.zomato.chatsdk.utils.helpers.subscribeTopics
import com.zomato.ui.atomiclib.utils.getSafely
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import java.io.Serializable

suspend fun CoroutineScope.runStartUpFlow(payloadArgs: Serializable?, vm: ChatSDKMainActivityVM, startTime: Long) {
    // A payload that is not a HashMap becomes null instead of throwing, but the cast does not
    // check key or value types.
    val payloadHashMap = payloadArgs as? HashMap<String, Any>
    // When the endpoint prefix is "builder", step 0 uses one combined token call instead of two
    // separate ones.
    val isBuilder = ChatCoreApiServiceEndPoints.prefix == "builder"

    // STEP 0
    ChatCoreResourceUtils.setPayloadArgs(payloadHashMap)

    // Step 1 timing starts where step 0 finished
    val step1StartTime = if (ChatCoreApiServiceEndPoints.isOmniTicketingFlow()) {
        // The job runs on the IO dispatcher but is awaited at once, so the payload token job below
        // starts only after the access token has succeeded.
        val externalClientAccessTokenJobResponseDeferred = async(Dispatchers.IO) {
            externalClientAccessTokenJob(headers = payloadHashMap as? HashMap<String, String>)
        }
        val externalClientAccessTokenJobResponse = externalClientAccessTokenJobResponseDeferred.await()

        // The pair's first value is read as the success flag, and its second value is what gets
        // posted as the error on failure.
        val externalTokenResults = evaluateStepZeroResults(listOf(externalClientAccessTokenJobResponse))
        val isStep0AccessTokenSuccess = externalTokenResults.first
        val step0Event = if (isStep0AccessTokenSuccess) "SUCCESS" else "FAILURE"
        ZChatSDKLogger.trackJumboLogs(
            "EXTERNAL_CLIENT_ACCESS_TOKEN_STATUS", var1 = step0Event
        )

        if (!isStep0AccessTokenSuccess) {
            vm.errorLiveData.postValue(externalTokenResults.second)
            return
        }

        val externalClientPayloadTokenJobResponseDeferred = async(Dispatchers.IO) {
            externalClientPayloadTokenJob(vm, payloadHashMap as? HashMap<String, String>)
        }
        val externalClientPayloadResponse = externalClientPayloadTokenJobResponseDeferred.await()

        val externalPayloadResults = evaluateStepZeroResults(listOf(externalClientPayloadResponse))
        val isStep0PayloadSuccess = externalPayloadResults.first
        val externalPayloadEvent = if (isStep0PayloadSuccess) "SUCCESS" else "FAILURE"
        ZChatSDKLogger.trackJumboLogs(
            "EXTERNAL_CLIENT_PAYLOAD_TOKEN_STATUS", var1 = externalPayloadEvent
        )

        if (!isStep0PayloadSuccess) {
            vm.errorLiveData.postValue(externalPayloadResults.second)
            return
        }

        val currentTime = System.currentTimeMillis()
        // Step 0 is the first step, so the step time and the total are the same. For example,
        // startTime 1000 and currentTime 1800 give 800 for both.
        val timeDiff = currentTime - startTime
        val totalStartup = currentTime - startTime

        ZChatSDKLogger.trackJumboLogs(
            "STEP_0_DONE", hashMapOf(
                "current_time" to currentTime.toString(),
                "time_taken" to timeDiff.toString(),
                "total_time_since_start" to totalStartup.toString()
            )
        )
        // This timestamp becomes step1StartTime, so step 1's time_taken excludes step 0.
        currentTime
    } else {
        // In builder mode the results list holds one entry; otherwise it holds two, the access
        // token result followed by the payload token result.
        val results = if (isBuilder) {
            awaitAll(async(Dispatchers.IO) { fetchAccessAndPayloadTokensApiJob(vm) })
        } else {
            val accessTokenDeferred = async(Dispatchers.IO) { fetchAccessTokenJob() }
            val payloadTokenDeferred = async(Dispatchers.IO) { fetchPayloadTokenJob(vm) }
            awaitAll(accessTokenDeferred, payloadTokenDeferred)
        }
        val allOk = evaluateStepZeroResults(results)

        // The outcome is decided before logging, so a failure is still logged with its timings
        // before the early return.
        val event = if (allOk.first) "STEP_0_DONE" else "STEP_0_FAILED"
        val currentTime = System.currentTimeMillis()
        val timeDiff = currentTime - startTime
        val totalStartup = currentTime - startTime

        ZChatSDKLogger.trackJumboLogs(
            event, hashMapOf(
                "current_time" to currentTime.toString(),
                "time_taken" to timeDiff.toString(),
                "total_time_since_start" to totalStartup.toString()
            )
        )

        if (event == "STEP_0_FAILED") {
            vm.errorLiveData.postValue(allOk.second)
            return
        }
        currentTime
    }

    // STEP 1
    val errorData = awaitAll(
        async(Dispatchers.IO) { vm.conversationConfigJob() },  // 0
        async(Dispatchers.IO) { vm.pubSubConfigJob() },        // 1
        async(Dispatchers.IO) { vm.appConfigJob() },           // 2
        async(Dispatchers.IO) { vm.userDetailsJob() }          // 3
    )

    // Get data with proper casting for better readability
    val conversationConfigResponse = errorData.getSafely(0) as? ChatCoreBaseResponse<*>
    // A result that is not a ChatCoreBaseResponse becomes null, so its status check below fails
    // and its error code falls back to -1.
    val pubSubConfigResponse = errorData.getSafely(1) as? ChatCoreBaseResponse<*>
    val appConfigResponse = errorData.getSafely(2) as? ChatCoreBaseResponse<*>
    val userDetailsResponse = errorData.getSafely(3) as? ChatCoreBaseResponse<*>

    // The first failing check in this order decides the error code. Conversation config counts
    // only while a chat session is active, and user details only in the omni ticketing flow. For
    // example, if pub/sub fails with code 401 and app config also fails, 401 is posted.
    val statusCodePair = when {
        (vm.isChatSessionActive() && (conversationConfigResponse?.status) != ChatCoreApiStatus.SUCCESS) ->
            false to (conversationConfigResponse?.error?.code ?: -1)

        (pubSubConfigResponse?.status) != ChatCoreApiStatus.SUCCESS ->
            false to (pubSubConfigResponse?.error?.code ?: -1)

        (appConfigResponse?.status) != ChatCoreApiStatus.SUCCESS ->
            false to (appConfigResponse?.error?.code ?: -1)

        ChatCoreApiServiceEndPoints.isOmniTicketingFlow() && (userDetailsResponse?.status) != ChatCoreApiStatus.SUCCESS ->
            false to (userDetailsResponse?.error?.code ?: -1)

        else ->
            true to -1
    }

    val step1Event = if (statusCodePair.first) "STEP_1_DONE" else "STEP_1_FAILED"
    val stepFinishedTime = System.currentTimeMillis()
    // This measures from step1StartTime, while totalStartup is measured from the caller's
    // startTime.
    val timeDiff = stepFinishedTime - step1StartTime
    val totalStartup = stepFinishedTime - startTime

    ZChatSDKLogger.trackJumboLogs(
        step1Event, hashMapOf(
            "current_time" to stepFinishedTime.toString(),
            "time_taken" to timeDiff.toString(),
            "total_time_since_start" to totalStartup.toString()
        )
    )
    if (step1Event == "STEP_1_FAILED") {
        vm.errorLiveData.postValue(statusCodePair.second)
        return
    }


    // Extract response data from APIs
    val startSessionData = conversationConfigResponse?.data as? StartSessionResponse
    // If the conversation data is missing or is not a StartSessionResponse, the session is null
    // and the blocker check below is skipped.
    val session = startSessionData?.session

    // A blocker popup ends the flow without posting either loaded or error, and logs
    // CHAT_WINDOW_LOADED with a flag that marks this case.
    if (session?.shouldShowBlockerPopup == true) {
        val debugMap = hashMapOf(
            "var1" to getFullTimeString(System.currentTimeMillis() - startTime),
            "var2" to vm.debugInfo.toString(),
            "shouldShowBlockerPopup" to "true",
        )
        ZChatSDKLogger.trackJumboLogs("CHAT_WINDOW_LOADED", debugMap)
        return
    }

    // Only an explicit false clears the config. A null chatWindowConfig or a null flag takes the
    // else branch.
    if (ChatSdkSettings.chatWindowConfig?.shouldCallDeferredAppConfig == false) {
        ConfigHolder.config = null
    } else {
        // This is started on the view model and never awaited, so the rest of the startup does not
        // wait for it.
        vm.async(Dispatchers.IO) { vm.runDeferredApiIfNeeded() }
    }

    // STEP 2
    val getMessageResponseJobDeferred = async(Dispatchers.IO) {
        // The message request is started before the topic subscription so that the two overlap.
        vm.messagesJob()
    }
    // The subscription source is set before subscribeTopics runs, which tags this subscription as
    // coming from the messages call.
    vm.mqttSubscriptionSource = ChatSDKMainActivityVM.MqttSubscriptionSource.MESSAGES_CALL
    subscribeTopics(
        vm.subscriber,
        vm.initData?.mqttAuthData,
        vm.initData?.collectMqttConfigs()
    )

    val getMessageResponse = getMessageResponseJobDeferred.await()

    val msgFetchJobRes = getMessageResponse as? ChatCoreBaseResponse<*>
    val msgStatusNetworkEvent =
        if (msgFetchJobRes?.status == ChatCoreApiStatus.SUCCESS) "STEP_2_DONE" else "STEP_2_FAILED"
    val msgFetchTime = System.currentTimeMillis()
    // Step 2 timing counts from the end of step 1, so it also includes the blocker check and the
    // deferred config launch.
    val msgTimeDiff = msgFetchTime - stepFinishedTime
    val msgTotalStartup = msgFetchTime - startTime
    ZChatSDKLogger.trackJumboLogs(
        msgStatusNetworkEvent, hashMapOf(
            "current_time" to msgFetchTime.toString(),
            "time_taken" to msgTimeDiff.toString(),
            "total_time_since_start" to msgTotalStartup.toString()
        )
    )
    if (msgStatusNetworkEvent == "STEP_2_FAILED") {
        // If the message result is not a ChatCoreBaseResponse, or it carries no error code, -1 is
        // posted.
        vm.errorLiveData.postValue(msgFetchJobRes?.error?.code ?: -1)
        return
    }

    // STEP 3
    val failedMessageApiDeferred = async(Dispatchers.IO) {
        addLocallyFailedMessagesJob(vm)
    }
    // awaitAll on a single deferred returns a one-item list, and that item is read by getSafely(0)
    // in the log below.
    val failedMessageResponse = awaitAll(failedMessageApiDeferred)
    val failedMessageFetchTime = System.currentTimeMillis()
    val failedMessageTimeDiff = failedMessageFetchTime - msgFetchTime
    val failedMsgTotalStartup = failedMessageFetchTime - startTime
    // STEP_3_DONE is always logged. Its failed-message count falls back to "failed" when the job
    // result is null.
    ZChatSDKLogger.trackJumboLogs("STEP_3_DONE", hashMapOf(
        "current_time" to failedMessageFetchTime.toString(),
        "time_taken" to failedMessageTimeDiff.toString(),
        "total_time_since_start" to failedMsgTotalStartup.toString(),
        "number_of_failed_messages" to (failedMessageResponse.getSafely(0)?.toString() ?: "failed")
    ))

    // The loaded signal is posted before the final timing log, and this is the only path that
    // posts it.
    vm.isChatLoaded.postValue(true)
    ZChatSDKLogger.trackJumboLogs(
        "CHAT_WINDOW_LOADED",
        var1 = getFullTimeString(System.currentTimeMillis() - startTime),
        var2 = vm.debugInfo.toString()
    )
}
