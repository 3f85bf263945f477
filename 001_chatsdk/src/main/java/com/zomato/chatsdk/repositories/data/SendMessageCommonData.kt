/*
 * Carries the parts shared by every outgoing message: the text, an optional reply target, an
 * optional pill id and an optional parent message id. The companion helper copies an instance with
 * new text and keeps the other three fields. Equality and hashing cover all four fields.
 */
package com.zomato.chatsdk.repositories.data

import com.zomato.chatsdk.chatuikit.data.ReplyData
import java.io.Serializable

class SendMessageCommonData(
    val message: String,
    val replyData: ReplyData?,
    val pillId: Int?,
    val associatedParentInternalMessageId: String?
) : Serializable {

    companion object {
        @JvmStatic
        fun copyWithMessage(
            data: SendMessageCommonData,
            message: String
        ): SendMessageCommonData {
            return SendMessageCommonData(
                message = message,
                replyData = data.replyData,
                pillId = data.pillId,
                associatedParentInternalMessageId = data.associatedParentInternalMessageId
            )
        }
    }

    override fun toString(): String {
        return "SendMessageCommonData(" +
                "message=$message, " +
                "replyData=$replyData, " +
                "pillId=$pillId, " +
                "associatedParentInternalMessageId=$associatedParentInternalMessageId" +
                ")"
    }

    override fun hashCode(): Int {
        var result = message.hashCode()
        result = result * 31 + (replyData?.hashCode() ?: 0)
        // Each nullable field adds 0 when it is null. This way equal objects give equal hashes
        // even when fields are missing.
        result = result * 31 + (pillId?.hashCode() ?: 0)
        result = result * 31 + (associatedParentInternalMessageId?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SendMessageCommonData) return false
        if (message != other.message) return false
        if (replyData != other.replyData) return false
        // Int? values are compared with equals, so two boxed Integers with the same value match
        // even when they are different objects.
        if (pillId != other.pillId) return false
        if (associatedParentInternalMessageId != other.associatedParentInternalMessageId) return false
        return true
    }
}
