/*
 * Body of the call that sends several queued messages of one conversation at once.
 */
package com.zomato.chatsdk.chatcorekit.network.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MultiMessageRequest(
    @SerializedName("conversation_id")
    val conversationId: String,
    @SerializedName("messages")
    val messages: ArrayList<Any>
) : Serializable
