/*
 * A text payload with an optional parent message id, stored by Gson under text and
 * associated_parent_message_id. Both default to null, and all of its equality and hashing depends
 * on just these two values.
 */
package com.zomato.chatsdk.repositories.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TextMessageQueueData(
    @SerializedName("text")
    @Expose
    val text: String? = null,
    @Expose
    @SerializedName("associated_parent_message_id")
    val associatedParentMessageId: String? = null
):Serializable {
    override fun toString(): String {
        return "TextMessageQueueData(" +
                "text=$text, " +
                "associatedParentMessageId=$associatedParentMessageId" +
                ")"
    }

    override fun hashCode(): Int {
        // For example, text "hi" with no parent gives "hi".hashCode() = 104*31+105 = 3329, then
        // 3329*31+0 = 103199.
        var result = text?.hashCode() ?: 0
        result = result * 31 + (associatedParentMessageId?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextMessageQueueData) return false
        if (text != other.text) return false
        if (associatedParentMessageId != other.associatedParentMessageId) return false
        return true
    }
}
