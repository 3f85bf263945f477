/*
 * Settings fetched after the chat has opened: for now the message settings, which carry the
 * feedback offered on agents' messages.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Config(
    @SerializedName("message_config")
    val messageConfig: MessageConfig? = null
) : Serializable
