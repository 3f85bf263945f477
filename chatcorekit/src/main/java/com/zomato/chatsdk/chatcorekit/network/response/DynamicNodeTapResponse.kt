/*
 * What a tap on an interactive journey node brings back (inside the custom data of the API call's
 * answer): whether it was taken, new messages, the session, actions to run, and the ids and time
 * given to the sent answer.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DynamicNodeTapResponse(
    @SerializedName("success")
    val success: Boolean? = null,
    @SerializedName("messages")
    val messages: List<MessageBody>? = null,
    @SerializedName("session")
    val session: ChatSessionPubSubChannel? = null,
    @SerializedName("actions")
    val actions: List<ChatBaseAction>? = null,
    @SerializedName("internal_message_id")
    val internalMessageId: String? = null,
    @SerializedName("timestamp")
    val timestamp: Long? = null
) : Serializable
