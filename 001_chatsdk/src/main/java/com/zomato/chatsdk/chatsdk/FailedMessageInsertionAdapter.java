/*
 * Inserts FailedMessageEntity rows into the failed_message_entity table through Room's insertion
 * machinery. createQuery supplies one statement with twelve placeholders, and bind fills each
 * placeholder from the entity fields in the same column order, so the two must change together. A
 * row that clashes with an existing key is skipped and does not replace the stored one.
 */
package com.zomato.chatsdk.chatsdk;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zomato.chatsdk.repositories.data.FailedMessageEntity;
import com.zomato.chatsdk.repositories.db.MessagesDB_Impl;

public final class FailedMessageInsertionAdapter extends EntityInsertionAdapter<FailedMessageEntity> {
    public FailedMessageInsertionAdapter(MessagesDB_Impl messagesDB_Impl) {
        super(messagesDB_Impl);
    }

    @Override // androidx.room.SharedSQLiteStatement
    @NonNull
    public final String createQuery() {
        // INSERT OR IGNORE turns a constraint conflict into a silent no-op: re-inserting a failed
        // message whose key already exists keeps the stored row and raises no error.
        return "INSERT OR IGNORE INTO `failed_message_entity` (`message`,`clientId`,`conversationId`,`version`,`message_type`,`messageId`,`userId`,`timestamp`,`replyMessage`,`sendMessageClientInfo`,`clientImage`,`clientName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final void bind(@NonNull SupportSQLiteStatement supportSQLiteStatement, @NonNull FailedMessageEntity failedMessageEntity) {
        String str = failedMessageEntity.getMessage();
        // Each nullable string is bound as SQL NULL when absent, so a missing value is never
        // passed to bindString; clientId, version and timestamp are bound with bindLong and have
        // no null branch.
        if (str == null) {
            supportSQLiteStatement.bindNull(1);
        } else {
            supportSQLiteStatement.bindString(1, str);
        }
        supportSQLiteStatement.bindLong(2, failedMessageEntity.getClientId());
        String str2 = failedMessageEntity.getConversationId();
        if (str2 == null) {
            supportSQLiteStatement.bindNull(3);
        } else {
            supportSQLiteStatement.bindString(3, str2);
        }
        supportSQLiteStatement.bindLong(4, failedMessageEntity.getVersion());
        String str3 = failedMessageEntity.getMessageType();
        if (str3 == null) {
            supportSQLiteStatement.bindNull(5);
        } else {
            supportSQLiteStatement.bindString(5, str3);
        }
        String str4 = failedMessageEntity.getMessageId();
        if (str4 == null) {
            supportSQLiteStatement.bindNull(6);
        } else {
            supportSQLiteStatement.bindString(6, str4);
        }
        String str5 = failedMessageEntity.getUserId();
        if (str5 == null) {
            supportSQLiteStatement.bindNull(7);
        } else {
            supportSQLiteStatement.bindString(7, str5);
        }
        supportSQLiteStatement.bindLong(8, failedMessageEntity.getTimestamp());
        String str6 = failedMessageEntity.getReplyMessage();
        if (str6 == null) {
            supportSQLiteStatement.bindNull(9);
        } else {
            supportSQLiteStatement.bindString(9, str6);
        }
        String str7 = failedMessageEntity.getSendMessageClientInfo();
        if (str7 == null) {
            supportSQLiteStatement.bindNull(10);
        } else {
            supportSQLiteStatement.bindString(10, str7);
        }
        String str8 = failedMessageEntity.getClientImage();
        if (str8 == null) {
            supportSQLiteStatement.bindNull(11);
        } else {
            supportSQLiteStatement.bindString(11, str8);
        }
        String str9 = failedMessageEntity.getClientName();
        if (str9 == null) {
            supportSQLiteStatement.bindNull(12);
        } else {
            supportSQLiteStatement.bindString(12, str9);
        }
    }
}
