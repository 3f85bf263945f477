/*
 * Content of an action that sends a message for the user when a pill is tapped: the text (or the
 * audio file path, or the location text, by the action's type), the pill id, extra metadata, and
 * the message it answers, set on this side when the pill sits under a bubble.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SendPillMessageActionContent(
    @SerializedName("input_text")
    val inputText: String? = null,
    @SerializedName("pill_id")
    val pillId: Int? = null,
    @SerializedName("metadata")
    val metadata: HashMap<String, Any?>? = null,
    @SerializedName("associated_internal_message_id")
    var associatedInternalMessageId: String? = null
) : Serializable
