/*
 * The server's answer to a raised ticket: the conversation opened for it.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RaiseTicketResponse(
    @SerializedName("conversation_id")
    val conversationId: String? = null
) : Serializable
