/*
 * Reusable Room statement that removes the failed message whose messageId equals the single bound
 * argument; a value matching no row deletes nothing.
 */
package com.zomato.chatsdk.chatsdk;

import androidx.annotation.NonNull;
import androidx.room.SharedSQLiteStatement;

import com.zomato.chatsdk.repositories.db.MessagesDB_Impl;

public final class DeleteFailedMessageByIdStatement extends SharedSQLiteStatement {
    public DeleteFailedMessageByIdStatement(MessagesDB_Impl messagesDB_Impl) {
        super(messagesDB_Impl);
    }

    @Override // androidx.room.SharedSQLiteStatement
    @NonNull
    public final String createQuery() {
        return "DELETE FROM failed_message_entity WHERE messageId == ?";
    }
}
