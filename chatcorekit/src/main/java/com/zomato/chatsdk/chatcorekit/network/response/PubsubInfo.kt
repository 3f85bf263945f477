/*
 * An MQTT topic and the quality of service to subscribe to it with.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PubsubInfo(
    @SerializedName("topic")
    val topic: String? = null,
    @SerializedName("qos")
    val qos: Int? = null
) : Serializable
