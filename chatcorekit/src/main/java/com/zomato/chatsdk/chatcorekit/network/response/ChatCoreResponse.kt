/*
 * MQTT event "custom": messages to add, the session as it now stands, and actions to run.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ChatCoreResponse(
    @SerializedName("messages")
    val messages: List<MessageBody>? = null,
    @SerializedName("session")
    val session: ChatSessionPubSubChannel? = null,
    @SerializedName("actions")
    val actions: List<ChatBaseAction>? = null
) : Serializable
