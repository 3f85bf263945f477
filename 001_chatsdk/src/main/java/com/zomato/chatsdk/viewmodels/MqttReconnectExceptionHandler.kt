/*
 * When the MQTT reconnection coroutine fails with an uncaught exception, asks
 * mqttConnectionManager to reconnect again with true and 200. It then reports the exception under
 * the mqtt_reconnection_flow block.
 */
package com.zomato.chatsdk.viewmodels

import com.zomato.chatsdk.utils.helpers.trackTopLevelCoroutineException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class MqttReconnectExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val viewModel: ChatSDKMainActivityVM
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        viewModel.mqttConnectionManager.reconnect(true, 200)
        trackTopLevelCoroutineException(exception, coroutineBlock = "mqtt_reconnection_flow")
    }
}
