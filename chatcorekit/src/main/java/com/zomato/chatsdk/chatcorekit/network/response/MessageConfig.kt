/*
 * Message settings: how long messages are kept, polling for messages when MQTT is down (whether,
 * how often, after what delay, how many retries), the delay before the first send, how many
 * messages may be resent together, and the feedback offered on agents' messages.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.button.ButtonData
import java.io.Serializable

data class MessageConfig(
    @SerializedName("message_keep_time")
    val messageKeepTime: Int? = null,
    @SerializedName("enable_get_message_api_polling")
    val enableGetMessageApiPolling: Boolean? = null,
    @SerializedName("default_polling_retry_count")
    val defaultPollingRetryCount: Int? = null,
    @SerializedName("default_fixed_delay_polling_initiation_time")
    val defaultFixedDelayPollingInitiationTime: Long? = null,
    @SerializedName("default_random_delay_in_polling_initiation_time")
    val defaultRandomDelayInPollingInitiationTime: Long? = null,
    @SerializedName("default_polling_time_interval")
    val defaultPollingTimeInterval: Long? = null,
    @SerializedName("initial_send_message_delay")
    val initialSendMessageDelay: Long? = null,
    @SerializedName("max_allowed_messages_count")
    val maxAllowedMessagesCount: Int? = null,
    @SerializedName("is_multi_message_retry_allowed")
    val isMultiMessageRetryAllowed: Boolean? = null,
    @SerializedName("feedback")
    val feedback: List<MessageFeedbackConfig>? = null
) : Serializable {

    /** The feedback offered on the messages of the sender whose info id is [id]. */
    data class MessageFeedbackConfig(
        @SerializedName("id")
        val id: String? = null,
        @SerializedName("data")
        val data: MessageFeedbackData? = null
    ) : Serializable

    data class MessageFeedbackData(
        @SerializedName("icons")
        val icons: List<IconData>? = null,
        @SerializedName("bottom_buttons")
        val bottomButtons: List<ButtonData>? = null
    ) : Serializable
}
