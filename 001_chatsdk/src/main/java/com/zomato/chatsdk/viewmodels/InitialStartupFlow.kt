/*
 * Runs the callback screen's startup in two gated steps, each launching two IO requests in
 * parallel and waiting for both. Step 0 fetches the access and payload tokens, and step 1 fetches
 * the pub/sub config and the callback conversation. After each step the combined result is logged
 * with timings, and a failure posts its error to the view model and stops the flow. Only after
 * both steps succeed are the MQTT topics subscribed, the loader posted and the load time logged.
 */
package com.zomato.chatsdk.viewmodels

import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatuikit.helpers.getFullTimeString
import com.zomato.chatsdk.utils.helpers.MqttTopicConfig
import com.zomato.chatsdk.utils.helpers.evaluateStepZeroResults
import com.zomato.chatsdk.utils.helpers.fetchAndSaveAccessToken
import com.zomato.chatsdk.utils.helpers.subscribeTopics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * If a request throws instead of returning a failure, awaitAll rethrows that exception and none of
 * the later steps run.
 */
internal suspend fun CoroutineScope.runInitialStartupFlow(
    flowStartTime: Long,
    viewModel: CallbackActivityVM
) {
    // Step 0: fetch the access token and the payload token in parallel
    val fetchAccessTokenJob = async(Dispatchers.IO) { fetchAndSaveAccessToken() }
    val fetchPayloadTokenJob = async(Dispatchers.IO) { viewModel.fetchPayloadTokenApiJob() }
    val stepZeroResults = awaitAll(fetchAccessTokenJob, fetchPayloadTokenJob)
    // The first value of the pair decides success, and the second is the error posted on failure.
    val stepZeroResult = evaluateStepZeroResults(stepZeroResults)

    val stepZeroResultString = if (stepZeroResult.first) "STEP_0_DONE" else "STEP_0_FAILED"
    // For step 0 both timings are equal, because the step starts at flowStartTime.
    val stepZeroEndTime = System.currentTimeMillis()
    ZChatSDKLogger.trackJumboLogs(
        stepZeroResultString,
        hashMapOf(
            "current_time" to "$stepZeroEndTime",
            "time_taken" to "${stepZeroEndTime - flowStartTime}",
            "total_time_since_start" to "${stepZeroEndTime - flowStartTime}"
        )
    )
    if (stepZeroResultString == "STEP_0_FAILED") {
        viewModel.errorLiveData.postValue(stepZeroResult.second)
        return
    }

    // Step 1: fetch the pub/sub config and the callback conversation in parallel
    val stepOneStartTime = stepZeroEndTime
    val getPubSubConfigJob = async(Dispatchers.IO) { viewModel.getPubSubConfig() }
    val getCallbackConversationJob = async(Dispatchers.IO) { viewModel.getCallbackConversation(viewModel.callbackId) }
    val stepOneResults = awaitAll(getPubSubConfigJob, getCallbackConversationJob)
    val stepOneResult = evaluateStepZeroResults(stepOneResults)

    val stepOneResultString = if (stepOneResult.first) "STEP_1_DONE" else "STEP_1_FAILED"
    val stepOneEndTime = System.currentTimeMillis()
    ZChatSDKLogger.trackJumboLogs(
        stepOneResultString,
        hashMapOf(
            "current_time" to "$stepOneEndTime",
            "time_taken" to "${stepOneEndTime - stepOneStartTime}",
            "total_time_since_start" to "${stepOneEndTime - flowStartTime}"
        )
    )
    if (stepOneResultString == "STEP_1_FAILED") {
        viewModel.errorLiveData.postValue(stepOneResult.second)
        return
    }

    // Null topic configs are skipped, so the list may hold zero, one or two entries.
    subscribeTopics(
        viewModel.activity,
        viewModel.initData.mqttAuthData,
        ArrayList<MqttTopicConfig>().apply {
            viewModel.initData.userMqttConfig?.let { add(it) }
            viewModel.initData.conversationMqttConfig?.let { add(it) }
        }
    )

    viewModel.loadingLiveData.postValue(true)
    val openTime = System.currentTimeMillis()
    ZChatSDKLogger.trackJumboLogs(
        flowName = "CALLBACK_WINDOW_LOADED",
        timePassed = getFullTimeString(openTime - flowStartTime),
        auditlog = viewModel.debugInfo.toString()
    )
}
