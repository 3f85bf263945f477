/*
 * Context sent when a chat session is opened or restarted: the conversation context (issue) it is
 * about.
 */
package com.zomato.chatsdk.chatcorekit.network.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class IssueMetaData(
    @SerializedName("conversation_context")
    val conversationContext: String?
) : Serializable
