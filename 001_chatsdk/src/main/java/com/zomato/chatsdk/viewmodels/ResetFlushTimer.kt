/*
 * Body of the read-receipt buffer reset timer, meant to run inside a cancellable job.
 */
package com.zomato.chatsdk.viewmodels

import com.zomato.chatsdk.chatsdk.ChatSdkSettings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// Flushes once the delay has elapsed, unless the scope was cancelled meanwhile.
internal suspend fun ChatSDKMainActivityVM.resetFlushTimerBody(scope: CoroutineScope) {
    delay(ChatSdkSettings.readReceiptMaxEventBufferResetTime)
    // The check is made on the passed scope, so cancelling that scope during the delay skips the
    // flush.
    if (scope.isActive) {
        flushMessages()
    }
}
