/*
 * Reusable Room statement removing failed messages whose timestamp is strictly below the bound
 * value; a row with exactly that timestamp is kept.
 */
package com.zomato.chatsdk.chatsdk;

import androidx.annotation.NonNull;
import androidx.room.SharedSQLiteStatement;

import com.zomato.chatsdk.repositories.db.MessagesDB_Impl;

public final class DeleteFailedMessagesBeforeStatement extends SharedSQLiteStatement {
    public DeleteFailedMessagesBeforeStatement(MessagesDB_Impl messagesDB_Impl) {
        super(messagesDB_Impl);
    }

    @Override // androidx.room.SharedSQLiteStatement
    @NonNull
    public final String createQuery() {
        return "DELETE FROM failed_message_entity WHERE timestamp < ?";
    }
}
