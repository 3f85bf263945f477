/*
 * What the server answers to a "request" action: the session as it now stands, actions to run,
 * new messages, and free-form data for the screen that asked.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DynamicRequestResponse(
    @SerializedName("session")
    val session: ChatSessionPubSubChannel? = null,
    @SerializedName("actions")
    val actions: List<ChatBaseAction>? = null,
    @SerializedName("messages")
    val messages: List<MessageBody>? = null,
    @SerializedName("custom_data")
    val customData: Any? = null
) : Serializable
