/*
 * Suspending helpers that time work on ChatMainWindowFragment: a delayed add-or-update of a
 * message, hiding the disabled-send banner after its configured lifetime, and paced re-dispatch of
 * a bot bubble and its associated messages. If the calling coroutine is cancelled during a delay,
 * the steps after that delay never run.
 */
package com.zomato.chatsdk.activities.fragments

import com.zomato.chatsdk.chatcorekit.network.response.MessageBody
import com.zomato.chatsdk.chatsdk.ChatSdkSettings
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import kotlinx.coroutines.delay

/**
 * Waits for [delayMillis], then adds or updates [messageBody] in the fragment.
 */
internal suspend fun addOrUpdateMessageAfterDelay(
    delayMillis: Long,
    fragment: ChatMainWindowFragment,
    messageBody: MessageBody
) {
    delay(delayMillis)
    fragment.addOrUpdateMessage(messageBody)
}

/**
 * Waits for the disabled-send banner's TTL (2 seconds by default), then hides the banner.
 */
internal suspend fun messageSendClickedWhenDisabled(fragment: ChatMainWindowFragment) {
    // The 2000 ms fallback applies when any link in the config chain is null.
    val ttl = ChatSdkSettings.chatWindowConfig?.disableSendMessageBannerData?.ttl ?: 2000L
    delay(ttl)
    fragment.viewModel?.updateDisableSendMessageBannerVisibility(false)
}

/**
 * Dispatches [bubbleData], then each of [associatedMessages] with a 100 ms gap before each one.
 */
internal suspend fun retryBotAssociatedMessages(
    bubbleData: BaseBubbleData?,
    associatedMessages: ArrayList<BaseBubbleData>,
    fragment: ChatMainWindowFragment
) {
    bubbleData?.let { fragment.dispatchBubbleData(it) }
    for (associatedBubbleData in associatedMessages) {
        // The gap comes before each dispatch, even when bubbleData is null. Three associated
        // messages go out at about 100, 200 and 300 ms.
        delay(100L)
        fragment.dispatchBubbleData(associatedBubbleData)
    }
}
