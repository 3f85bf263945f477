/*
 * Content of a separator between sessions of a chat: its text and when the session began (ms).
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SeparatorMessageData(
    @SerializedName("content")
    val content: String? = null,
    @SerializedName("session_time_stamp")
    val sessionTimeStamp: Long? = null
) : Serializable
