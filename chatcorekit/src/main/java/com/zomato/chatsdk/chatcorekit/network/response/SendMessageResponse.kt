/*
 * The server's answer to a sent message: whether it was taken, the ids and time it was given, the
 * message as stored, and the session as it now stands.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SendMessageResponse(
    @SerializedName("success")
    val success: Boolean? = null,
    @SerializedName("internal_message_id")
    val internalMessageId: String? = null,
    @SerializedName("session")
    val session: ChatSessionPubSubChannel? = null,
    @SerializedName("timestamp")
    val timestamp: Long? = null,
    @SerializedName("message")
    val message: MessageBody? = null
) : Serializable
