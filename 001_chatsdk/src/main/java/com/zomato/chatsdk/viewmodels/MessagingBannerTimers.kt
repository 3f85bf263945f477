/*
 * Each timer waits for its configured timeout and then changes the banner, but only if the
 * matching job is still active.
 */
package com.zomato.chatsdk.viewmodels

import com.zomato.chatsdk.chatsdk.ChatSdkSettings
import kotlinx.coroutines.delay

internal suspend fun CallbackActivityVM.hideConnectedBannerAfterDelay() {
    delay(ChatSdkSettings.mqttConnectedBannerTimeout)
    // If the job was cleared or cancelled during the delay, nothing is posted.
    connectedJob?.let {
        if (it.isActive) errorVisibleLiveData.postValue(false)
    }
}

internal suspend fun CallbackActivityVM.showDisconnectedBannerAfterDelay() {
    delay(ChatSdkSettings.mqttDisconnectedBannerTimeout)
    disconnectedJob?.let {
        if (it.isActive) errorVisibleLiveData.postValue(true)
    }
}
