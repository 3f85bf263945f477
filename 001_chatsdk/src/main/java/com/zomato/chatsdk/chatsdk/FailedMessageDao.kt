/*
 * Declares the Room queries for the failed_message_entity table: insert a failed message, read
 * messages by user, conversation and client or by message type, and delete them by message id or
 * by age. Each method is a suspend function, so it runs as a suspending call.
 */
package com.zomato.chatsdk.chatsdk

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.zomato.chatsdk.repositories.data.FailedMessageEntity

@Dao
abstract class FailedMessageDao {
    /**
     * On a key conflict, IGNORE keeps the row already stored and drops the new one.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insert(failedMessageEntity: FailedMessageEntity)

    /**
     * All three fields must match for a row to be returned.
     */
    @Query("SELECT * FROM failed_message_entity WHERE userId == :userId AND conversationId == :conversationId AND clientId == :clientId")
    abstract suspend fun getFailedMessages(userId: String, conversationId: String, clientId: Int): List<FailedMessageEntity>

    @Query("SELECT * FROM failed_message_entity WHERE message_type in (:type)")
    abstract suspend fun getFailedMessagesByType(type: List<String>): List<FailedMessageEntity>

    @Query("DELETE FROM failed_message_entity WHERE messageId == :messageId")
    abstract suspend fun deleteByMessageId(messageId: String)

    /**
     * The comparison is strict, so a row whose timestamp equals the cutoff is kept.
     */
    @Query("DELETE FROM failed_message_entity WHERE timestamp < :timestamp")
    abstract suspend fun deleteOlderThan(timestamp: Long)
}
