/*
 * Whether the user's presence in a chat is published over MQTT.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PresenceConfig(
    @SerializedName("enabled")
    val enabled: Boolean? = null
) : Serializable
