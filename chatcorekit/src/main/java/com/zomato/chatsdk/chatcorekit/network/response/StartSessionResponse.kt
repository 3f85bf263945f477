/*
 * The server's answer to opening (or creating) a chat session: the session and actions to run.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class StartSessionResponse(
    @SerializedName("session")
    val session: ChatSessionPubSubChannel? = null,
    @SerializedName("actions")
    val actions: List<ChatBaseAction>? = null
) : Serializable
