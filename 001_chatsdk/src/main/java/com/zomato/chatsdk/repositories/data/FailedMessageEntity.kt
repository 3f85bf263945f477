/*
 * Defines the Room table failed_message_entity, one row per message, storing the message body,
 * sender and conversation identifiers, version, type, timestamp and optional reply, client info
 * and client display fields. equals, hashCode and toString are written out over all twelve
 * columns, so two instances compare equal only when every stored value matches.
 */
package com.zomato.chatsdk.repositories.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * messageId is the primary key, so the table holds at most one row per message id; the non-null
 * columns must be supplied on every insert.
 */
@Entity(tableName = "failed_message_entity")
class FailedMessageEntity(
    @ColumnInfo(name = "message")
    val message: String,
    @ColumnInfo(name = "clientId")
    val clientId: Int,
    @ColumnInfo(name = "conversationId")
    val conversationId: String,
    @ColumnInfo(name = "version")
    val version: Int,
    @ColumnInfo(name = "message_type")
    val messageType: String,
    @PrimaryKey
    @ColumnInfo(name = "messageId")
    val messageId: String,
    @ColumnInfo(name = "userId")
    val userId: String,
    @ColumnInfo(name = "timestamp")
    val timestamp: Long,
    @ColumnInfo(name = "replyMessage")
    val replyMessage: String?,
    @ColumnInfo(name = "sendMessageClientInfo")
    val sendMessageClientInfo: String?,
    @ColumnInfo(name = "clientImage")
    val clientImage: String?,
    @ColumnInfo(name = "clientName")
    val clientName: String?
) : Serializable {

    override fun toString(): String {
        return "FailedMessageEntity(message=$message, clientId=$clientId, conversationId=$conversationId, version=$version, message_type=$messageType, messageId=$messageId, userId=$userId, timestamp=$timestamp, replyMessage=$replyMessage, sendingMessageClientInfo=$sendMessageClientInfo, clientImage=$clientImage, clientName=$clientName)"
    }

    /**
     * Folds all twelve fields in declaration order as result = 31 * result + fieldHash, a null
     * optional field adding 0; for example, if clientName is null the last step only multiplies
     * the previous result by 31.
     */
    override fun hashCode(): Int {
        var result = message.hashCode()
        result = 31 * result + clientId.hashCode()
        result = 31 * result + conversationId.hashCode()
        result = 31 * result + version.hashCode()
        result = 31 * result + messageType.hashCode()
        result = 31 * result + messageId.hashCode()
        result = 31 * result + userId.hashCode()
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + (replyMessage?.hashCode() ?: 0)
        result = 31 * result + (sendMessageClientInfo?.hashCode() ?: 0)
        result = 31 * result + (clientImage?.hashCode() ?: 0)
        result = 31 * result + (clientName?.hashCode() ?: 0)
        return result
    }

    /**
     * Compares the same twelve fields as hashCode, keeping equal objects' hashes equal; .and
     * evaluates every comparison, and any argument that is not a FailedMessageEntity, including
     * null, gives false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return when (other) {
            is FailedMessageEntity -> {
                (message == other.message)
                    .and (clientId == other.clientId)
                    .and (conversationId == other.conversationId)
                    .and (version == other.version)
                    .and (messageType == other.messageType)
                    .and (messageId == other.messageId)
                    .and (userId == other.userId)
                    .and (timestamp == other.timestamp)
                    .and (replyMessage == other.replyMessage)
                    .and (sendMessageClientInfo == other.sendMessageClientInfo)
                    .and (clientImage == other.clientImage)
                    .and (clientName == other.clientName)
            }
            else -> false
        }
    }
}
