/*
 * A page of a chat's messages: the messages, whether older ones remain, actions to run and the
 * session as it stands.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GetMessageResponse(
    @SerializedName("messages")
    val messages: List<MessageBody>? = null,
    @SerializedName("has_more")
    val hasMore: Boolean? = null,
    @SerializedName("actions")
    val actions: List<ChatBaseAction>? = null,
    @SerializedName("session")
    val session: ChatSessionPubSubChannel? = null
) : Serializable
