/*
 * Reusable Room statement that empties failed_message_entity with no arguments, so running it
 * removes every stored failed message whatever its conversation or time.
 */
package com.zomato.chatsdk.chatsdk;

import androidx.annotation.NonNull;
import androidx.room.SharedSQLiteStatement;

import com.zomato.chatsdk.repositories.db.MessagesDB_Impl;

public final class DeleteAllFailedMessagesStatement extends SharedSQLiteStatement {
    public DeleteAllFailedMessagesStatement(MessagesDB_Impl messagesDB_Impl) {
        super(messagesDB_Impl);
    }

    @Override // androidx.room.SharedSQLiteStatement
    @NonNull
    public final String createQuery() {
        return "DELETE FROM failed_message_entity";
    }
}
