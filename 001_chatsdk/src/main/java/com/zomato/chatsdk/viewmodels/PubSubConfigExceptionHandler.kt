/*
 * Reports an exception that escapes the coroutine fetching the pub/sub configuration, tagged with
 * that endpoint.
 */
package com.zomato.chatsdk.viewmodels

import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.utils.helpers.trackTopLevelCoroutineException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class PubSubConfigExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The flow name is the MQTT reconnection one, so these failures are grouped with
        // reconnection errors, while the endpoint still marks them as config-fetch failures.
        trackTopLevelCoroutineException(
            exception,
            ChatCoreApiServiceEndPoints.GET_PUB_SUB_CONFIG,
            "mqtt_reconnection_flow"
        )
    }
}
