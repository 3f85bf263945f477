/*
 * Holds a queued email batch of caption, attachment entries, builder data, parent message id and
 * TTL, all nullable and mapped by Gson to the annotated keys, with hand-written value equality
 * over all five.
 */
package com.zomato.chatsdk.repositories.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zomato.chatsdk.chatcorekit.network.request.BuilderBodyData
import com.zomato.chatsdk.chatsdk.StringSupplier
import java.io.Serializable

class EmailMessagesQueueData(
    @Expose @SerializedName("caption") val caption: String? = null,
    @Expose @SerializedName("email_messages") val emailMessages: List<EmailMessageQueueData>? = null,
    @Expose @SerializedName("associatedParentMessageId") private val associatedParentMessageId: String? = null,
    @Expose @SerializedName("builder_data") val builderData: BuilderBodyData? = null
) : StringSupplier, Serializable {
    @Expose @SerializedName("TTL") val ttl: Long? = null
    /**
     * Returns the parent message id, which may be null, as the value StringSupplier asks for.
     */
    override fun getValue() = associatedParentMessageId

    override fun toString() = "EmailMessagesQueueData(caption=$caption, emailMessages=$emailMessages, ttl=$ttl, associatedParentMessageId=$associatedParentMessageId, builderBodyData=$builderData)"

    /**
     * Combines the fields with the usual 31 multiplier; a null field adds 0, and caption uses
     * Kotlin's nullable hashCode, which also gives 0 for null.
     */
    override fun hashCode(): Int {
        var result = caption.hashCode()
        result = 31 * result + (emailMessages?.hashCode() ?: 0)
        result = 31 * result + (ttl?.hashCode() ?: 0)
        result = 31 * result + (associatedParentMessageId?.hashCode() ?: 0)
        result = 31 * result + (builderData?.hashCode() ?: 0)
        return result
    }

    /**
     * The .and calls evaluate every comparison instead of stopping at the first mismatch; the
     * compared fields match hashCode's, so equal objects hash equally.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return when (other) {
            is EmailMessagesQueueData -> {
                (caption == other.caption)
                        .and (emailMessages == other.emailMessages)
                        .and (ttl == other.ttl)
                        .and (associatedParentMessageId == other.associatedParentMessageId)
                        .and (builderData == other.builderData)
            }
            else -> false
        }
    }
}
