/*
 * Content of a system message (a note from the chat itself, not from a person).
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SystemMessageTextData(
    @SerializedName("content")
    val content: String? = null
) : Serializable
