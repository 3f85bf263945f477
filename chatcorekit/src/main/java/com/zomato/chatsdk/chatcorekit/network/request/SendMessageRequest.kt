/*
 * Body of a text or location message: the conversation, the text, the client-side message id, the
 * replied-to message and, where given, the message type, coordinates, the quick reply pill it came
 * from, extra metadata and the client it is sent as.
 */
package com.zomato.chatsdk.chatcorekit.network.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SendMessageRequest(
    @SerializedName("conversation_id")
    val conversationId: String,
    @SerializedName("text_message")
    val textMessage: String,
    @SerializedName("client_message_id")
    val clientMessageId: String,
    @SerializedName("parent_message_reference")
    val parentMessageReference: ParentMessageRequest?,
    @SerializedName("message_type")
    val messageType: String? = null,
    @SerializedName("latitude")
    val latitude: Double? = null,
    @SerializedName("longitude")
    val longitude: Double? = null,
    @SerializedName("pill_id")
    val pillId: Int? = null,
    @SerializedName("metadata")
    val metadata: HashMap<String, Any?>? = null,
    @SerializedName("client_id")
    val sendingMessageClientData: Int? = null
) : Serializable
