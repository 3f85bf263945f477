/*
 * One entry of a chat popup menu: its label and the action it runs.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ChatPopupMenuItem(
    @SerializedName("label")
    val label: String? = null,
    @SerializedName("action")
    val action: ChatBaseAction? = null
) : Serializable
