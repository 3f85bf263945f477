/*
 * A conversation to open: its id, name, picture and participants.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every field is nullable, so an id, name, image or participants list the server leaves out stays
 * null. participants can also arrive as an empty list.
 */
data class ConversationResponse(
    @SerializedName("conversation_id")
    val conversationId: String? = null,
    @SerializedName("conversation_name")
    val conversationName: String? = null,
    @SerializedName("image_url")
    val imageUrl: String? = null,
    @SerializedName("participants")
    val participants: List<ConversationParticipant>? = null
) : Serializable {

    /**
     * A participant carries only a name, so two participants with the same name cannot be told
     * apart from this data.
     */
    data class ConversationParticipant(
        @SerializedName("name")
        val name: String? = null
    ) : Serializable
}
