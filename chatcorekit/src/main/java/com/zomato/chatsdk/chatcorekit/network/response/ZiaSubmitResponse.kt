/*
 * The server's answer to an answer sent to the bot: whether it was taken, the ids and time it was
 * given, the bot's reply messages, actions to run and the session as it now stands.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ZiaSubmitResponse(
    @SerializedName("success")
    val success: Boolean? = null,
    @SerializedName("actions")
    val actions: List<ChatBaseAction>? = null,
    @SerializedName("internal_message_id")
    val internalMessageId: String? = null,
    @SerializedName("timestamp")
    val timestamp: Long? = null,
    @SerializedName("bot_conversation_info")
    val botConversationInfo: BotConversationInfo? = null,
    @SerializedName("session")
    val session: ChatSessionPubSubChannel? = null
) : Serializable {

    data class BotConversationInfo(
        @SerializedName("messages")
        val messages: List<MessageBody>? = null
    ) : Serializable
}
