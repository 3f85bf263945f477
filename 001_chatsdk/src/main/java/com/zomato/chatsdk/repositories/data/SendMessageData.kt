/*
 * Describes a text message ready to send: its text and required id, an optional reply, pill id and
 * parent id, and a free-form metadata map. All six fields take part in equality and hashing.
 */
package com.zomato.chatsdk.repositories.data

import com.zomato.chatsdk.chatuikit.data.ReplyData
import java.io.Serializable

class SendMessageData(
    val replyMessage: ReplyData?,
    val pillId: Int?,
    val message: String,
    val messageId: String,
    val associatedParentMessageId: String?,
    val metadata: HashMap<String, Any?>?
) : Serializable {
    /**
     * The fields print in a different order than the constructor takes them, which has no effect
     * on equality or hashing.
     */
    override fun toString(): String {
        return "SendMessageData(" +
                "message=$message, " +
                "messageId=$messageId, " +
                "replyMessage=$replyMessage, " +
                "pillId=$pillId, " +
                "associatedParentMessageId=$associatedParentMessageId, " +
                "metadata=$metadata" +
                ")"
    }

    override fun hashCode(): Int {
        var result = message.hashCode()
        result = result * 31 + messageId.hashCode()
        result = result * 31 + (replyMessage?.hashCode() ?: 0)
        result = result * 31 + (pillId?.hashCode() ?: 0)
        result = result * 31 + (associatedParentMessageId?.hashCode() ?: 0)
        // The metadata map is mutable and its hash depends on its current entries. If entries
        // change after this object is put in a hash-based collection, the object's hash changes
        // too.
        result = result * 31 + (metadata?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SendMessageData) return false
        if (message != other.message) return false
        if (messageId != other.messageId) return false
        if (replyMessage != other.replyMessage) return false
        if (pillId != other.pillId) return false
        if (associatedParentMessageId != other.associatedParentMessageId) return false
        // Map equality compares key–value pairs and ignores insertion order.
        if (metadata != other.metadata) return false
        return true
    }
}
