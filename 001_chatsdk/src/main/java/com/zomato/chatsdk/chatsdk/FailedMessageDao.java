/*
 * Declares the Room queries for the failed_message_entity table: insert a failed message, read
 * messages by user, conversation and client or by message type, and delete them by message id or
 * by age. Each method takes a Continuation, so it runs as a suspending call.
 */
package com.zomato.chatsdk.chatsdk;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.zomato.chatsdk.repositories.data.FailedMessageEntity;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Dao
public abstract class FailedMessageDao {
    /**
     * On a key conflict, IGNORE keeps the row already stored and drops the new one.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    @Nullable
    public abstract Object insert(@NotNull FailedMessageEntity failedMessageEntity, @NotNull Continuation<? super Unit> continuation);

    /**
     * All three fields must match for a row to be returned.
     */
    @Query("SELECT * FROM failed_message_entity WHERE userId == :userId AND conversationId == :conversationId AND clientId == :clientId")
    @Nullable
    public abstract Object getFailedMessages(@NotNull String userId, @NotNull String conversationId, int clientId, @NotNull Continuation<? super List<FailedMessageEntity>> continuation);

    @Query("SELECT * FROM failed_message_entity WHERE message_type in (:type)")
    @Nullable
    public abstract Object getFailedMessagesByType(@NotNull List<String> type, @NotNull Continuation<? super List<FailedMessageEntity>> continuation);

    @Query("DELETE FROM failed_message_entity WHERE messageId == :messageId")
    @Nullable
    public abstract Object deleteByMessageId(@NotNull String messageId, @NotNull Continuation<? super Unit> continuation);

    /**
     * The comparison is strict, so a row whose timestamp equals the cutoff is kept.
     */
    @Query("DELETE FROM failed_message_entity WHERE timestamp < :timestamp")
    @Nullable
    public abstract Object deleteOlderThan(long timestamp, @NotNull Continuation<? super Unit> continuation);
}
