/*
 * Receives the end of a polling run. On failure or on a final result it logs a matching event and
 * clears viewModel.messagePoller, so a later enableMessagePollingAfterDelay call builds a new
 * poller.
 */
package com.zomato.chatsdk.viewmodels

import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.GetMessageResponse
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.commons.polling.LifecycleAwarePoller

class MessagePollingListener constructor(
    private val viewModel: ChatSDKMainActivityVM
) : LifecycleAwarePoller.PollerListener<ChatCoreBaseResponse<GetMessageResponse>> {
    override fun onFailed(exception: Exception?) {
        ZChatSDKLogger.trackJumboLogs("GET_MESSAGE_POLLING_FAILED", errorMessage = exception?.toString())
        viewModel.messagePoller = null
    }

    /**
     * The stop event always records mqttConnected as its reason; the result itself is never read.
     */
    override fun onFinalResult(result: ChatCoreBaseResponse<GetMessageResponse>) {
        ZChatSDKLogger.trackJumboLogs(
            "GET_MESSAGE_POLLING_STOPPED",
            hashMapOf("stopPollingReason" to "mqttConnected")
        )
        viewModel.messagePoller = null
    }
}
