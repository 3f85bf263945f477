/*
 * The server's answer to several messages sent at once: whether they were taken, the messages as
 * stored and the session as it now stands.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MultiMessageResponse(
    @SerializedName("success")
    val success: Boolean? = null,
    @SerializedName("messages")
    val messages: List<MessageBody>? = null,
    @SerializedName("session")
    val session: ChatSessionPubSubChannel? = null
) : Serializable
