/*
 * Catches uncaught coroutine exceptions in the MQTT reconnection flow and reports each one, tagged
 * with the pub-sub config endpoint and that flow's name.
 */
package com.zomato.chatsdk.viewmodels

import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.utils.helpers.trackTopLevelCoroutineException

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class MqttReconnectionExceptionHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The exception is only tracked here and never rethrown, so handling ends at this call.
        trackTopLevelCoroutineException(exception, ChatCoreApiServiceEndPoints.GET_PUB_SUB_CONFIG, "mqtt_reconnection_flow")
    }
}
