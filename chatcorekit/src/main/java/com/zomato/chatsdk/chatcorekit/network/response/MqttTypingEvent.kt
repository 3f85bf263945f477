/*
 * MQTT event "typingEvents": someone started ("start") or stopped ("end") typing.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MqttTypingEvent(
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("user_id")
    val userId: String? = null,
    @SerializedName("client_id")
    val clientId: Int? = null,
    @SerializedName("name")
    val name: String? = null
) : Serializable
