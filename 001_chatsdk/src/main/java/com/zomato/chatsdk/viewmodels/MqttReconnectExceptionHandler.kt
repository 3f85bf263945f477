/*
 * When the MQTT reconnection coroutine fails with an uncaught exception, shows the retry banner
 * under key 200, whose tap starts the reconnection again. It then reports the exception under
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
        viewModel.bannerManager.showOrHideRetryBanner(true, 200)
        trackTopLevelCoroutineException(exception, coroutineBlock = "mqtt_reconnection_flow")
    }
}
