/*
 * Polls the open conversation for new messages while MQTT cannot deliver them. Each poll asks the
 * source (the chat screen's view model) for the messages after the last one; a poll that does not
 * succeed counts as a failed attempt. Polling ends with that poll's result once MQTT is connected,
 * unless the typing indicator is on (typing events still need the polled state), and it follows
 * the lifecycle of the owner it is started with.
 */
package com.zomato.chatsdk.chatcorekit.polling

import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.GetMessageResponse
import com.zomato.commons.polling.LifecycleAwarePoller

class GetMessagePoller(
    private val source: MessagePollingSource,
    pollingIntervalMs: Long,
    maxRetryCount: Int,
    private val typingIndicatorEnabled: Boolean
) : LifecycleAwarePoller<ChatCoreBaseResponse<GetMessageResponse>>(pollingIntervalMs, maxRetryCount) {

    /**
     * What the poller needs from the chat screen: one poll for messages and the MQTT state.
     */
    interface MessagePollingSource {
        suspend fun pollMessages(): ChatCoreBaseResponse<GetMessageResponse>

        fun isMqttConnected(): Boolean
    }

    override suspend fun poll(): ChatCoreBaseResponse<GetMessageResponse> {
        val response = source.pollMessages()
        if (response.status != ChatCoreApiStatus.SUCCESS) {
            throw IllegalStateException("Message poll failed: ${response.status} ${response.error}")
        }
        return response
    }

    override fun isFinalResult(result: ChatCoreBaseResponse<GetMessageResponse>): Boolean =
        !typingIndicatorEnabled && source.isMqttConnected()
}
