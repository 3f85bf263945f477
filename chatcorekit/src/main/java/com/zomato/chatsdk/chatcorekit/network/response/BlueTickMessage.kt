/*
 * MQTT event "blueTickMessages": a message has been read.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BlueTickMessage(
    @SerializedName("internal_message_id")
    val internalMessageId: String? = null
) : Serializable
