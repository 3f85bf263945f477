/*
 * MQTT event "event" on a participant's presence topic: online (status 1) or not, and when they
 * were last seen (ms).
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MqttLastSeenEvent(
    @SerializedName("status")
    val status: Int? = null,
    @SerializedName("last_seen_time")
    val lastSeenTime: Long? = null
) : Serializable
