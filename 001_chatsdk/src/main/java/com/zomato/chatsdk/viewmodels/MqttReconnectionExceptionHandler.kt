/*
 * Handles an exception that escapes the MQTT reconnection coroutine by first updating the owning
 * view model's connectivity banner and then reporting the failure, tagged with the pub-sub config
 * endpoint and that flow's name.
 */
package com.zomato.chatsdk.viewmodels

import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.utils.helpers.trackTopLevelCoroutineException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class MqttReconnectionExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val viewModel: CallbackActivityVM
) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The banner update comes before tracking, so the view model's banner state changes
        // even if the tracking call fails.
        viewModel.errorVisibleLiveData.postValue(true)
        // The exception is only tracked here and never rethrown, so handling ends at this call.
        trackTopLevelCoroutineException(exception, ChatCoreApiServiceEndPoints.GET_PUB_SUB_CONFIG, "mqtt_reconnection_flow")
    }
}
