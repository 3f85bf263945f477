/*
 * Content of a text message.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson reads the message's content key into content, which stays null when absent.
 */
data class TextMessageData(
    @SerializedName("content")
    val content: String? = null
) : Serializable
