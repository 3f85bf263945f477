/*
 * A queue entry for a pending outgoing message, written to and read from JSON with Gson. Each
 * field has @Expose and @SerializedName, so it is kept when Gson filters on @Expose and appears
 * under the given key. The payload in message is any Serializable object, and version starts at 1
 * for every instance built here. retryCount and pillId are vars and metadata is a mutable map,
 * while the rest are fixed at construction. All ten fields, including the private ones, decide
 * equality and the hash.
 */
package com.zomato.chatsdk.repositories.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class SendMessageQueueData(
    @SerializedName("message")
    @Expose
    val message: Serializable?,
    @SerializedName("messageId")
    @Expose
    val messageId: String?,
    @SerializedName("replyMessage")
    @Expose
    val replyMessage: ReplyMessageData?,
    @SerializedName("message_type")
    @Expose
    val messageType: String?,
    @SerializedName("retryCount")
    @Expose
    private var retryCount: Int? = 0,
    @SerializedName("pillId")
    @Expose
    var pillId: Int? = null,
    @SerializedName("metadata")
    @Expose
    var metadata: HashMap<String, Any?>? = null,
    @SerializedName("sending_message_client_data")
    @Expose
    val sendingMessageClientData: SendingMessageClientData? = null,
    @SerializedName("owner_image")
    @Expose
    private val ownerImage: String? = null
) : Serializable {

    // Payload format version; always 1
    @Expose
    @SerializedName("version")
    val version: Int? = 1

    // The payload under the name the repository reads it by; not serialized.
    val messageData: Serializable?
        get() = message

    override fun toString(): String {
        // The labels here mix JSON keys (message_type) with other names
        // (sendingMessageClientInfo), so this output does not match the JSON form.
        return "SendMessageQueueData(" +
                "message=$message, " +
                "messageId=$messageId, " +
                "replyMessage=$replyMessage, " +
                "version=$version, " +
                "message_type=$messageType, " +
                "retryCount=$retryCount, " +
                "pillId=$pillId, " +
                "metadata=$metadata, " +
                "sendingMessageClientInfo=$sendingMessageClientData, " +
                "ownerImage=$ownerImage" +
                ")"
    }

    override fun hashCode(): Int {
        // The message hash comes from the payload's own hashCode, so payloads that compare by
        // content, like the queue text data, give matching hashes.
        var result = message?.hashCode() ?: 0
        result = result * 31 + (messageId?.hashCode() ?: 0)
        result = result * 31 + (replyMessage?.hashCode() ?: 0)
        // version takes part in equality, so two entries that differ only in version are not
        // equal.
        result = result * 31 + (version?.hashCode() ?: 0)
        result = result * 31 + (messageType?.hashCode() ?: 0)
        // retryCount, pillId and metadata can change after construction. Changing any of them
        // changes this hash, so an instance already in a HashSet or used as a map key would no
        // longer be found.
        result = result * 31 + (retryCount?.hashCode() ?: 0)
        result = result * 31 + (pillId?.hashCode() ?: 0)
        result = result * 31 + (metadata?.hashCode() ?: 0)
        result = result * 31 + (sendingMessageClientData?.hashCode() ?: 0)
        result = result * 31 + (ownerImage?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SendMessageQueueData) return false
        if (message != other.message) return false
        if (messageId != other.messageId) return false
        if (replyMessage != other.replyMessage) return false
        if (version != other.version) return false
        if (messageType != other.messageType) return false
        // Kotlin allows reading the other instance's private retryCount here because the code is
        // inside the same class.
        if (retryCount != other.retryCount) return false
        if (pillId != other.pillId) return false
        if (metadata != other.metadata) return false
        if (sendingMessageClientData != other.sendingMessageClientData) return false
        if (ownerImage != other.ownerImage) return false
        return true
    }
}
