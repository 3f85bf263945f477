/*
 * Waits, then decides whether to start message polling. If polling goes ahead, it builds a
 * GetMessagePoller from ChatSdkSettings, stores it in messagePoller and starts it bound to
 * lifecycleOwner. MessagePollingListener is attached and the poller gets a random start delay.
 */
package com.zomato.chatsdk.viewmodels

import androidx.lifecycle.LifecycleOwner
import com.zomato.chatsdk.chatcorekit.polling.GetMessagePoller
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatsdk.ChatSDKUtils
import com.zomato.chatsdk.chatsdk.ChatSdkSettings
import kotlinx.coroutines.delay

internal suspend fun ChatSDKMainActivityVM.enableMessagePollingAfterDelay(
    reason: String,
    lifecycleOwner: LifecycleOwner
) {
    // The reason "fromBackground" skips the fixed wait; any other reason waits
    // defaultFixedDelayPollingInitiationTime.
    delay(
        if (reason == "fromBackground") 0
        else ChatSdkSettings.defaultFixedDelayPollingInitiationTime
    )
    // Polling is skipped only if all three hold: MQTT is connected, the typing indicator is off,
    // and the reason is not fromBackground. For example, fromBackground always polls.
    if (isMqttConnected() && !ChatSdkSettings.typingIndicatorEnabled &&
        reason != "fromBackground"
    ) {
        return
    }
    ZChatSDKLogger.trackJumboLogs(
        "GET_MESSAGE_POLLING_STARTED",
        hashMapOf("startPollingReason" to reason, "internetStatus" to "${ChatSDKUtils.isNetworkConnected()}")
    )
    messagePoller = GetMessagePoller(
        this,
        ChatSdkSettings.defaultPollingTimeInterval,
        ChatSdkSettings.defaultPollingRetryCount,
        ChatSdkSettings.typingIndicatorEnabled
    )
    // The start delay is drawn uniformly from 0 to defaultRandomDelayPollingInitiationTime,
    // inclusive.
    messagePoller?.explicitStart(
        lifecycleOwner,
        MessagePollingListener(this),
        (0L..ChatSdkSettings.defaultRandomDelayPollingInitiationTime).random()
    )
}
