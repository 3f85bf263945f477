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
        String message = failedMessageEntity.getMessage();
        // Each nullable string is bound as SQL NULL when absent, so a missing value is never
        // passed to bindString; clientId, version and timestamp are bound with bindLong and have
        // no null branch.
        if (message == null) {
            supportSQLiteStatement.bindNull(1);
        } else {
            supportSQLiteStatement.bindString(1, message);
        }
        supportSQLiteStatement.bindLong(2, failedMessageEntity.getClientId());
        String conversationId = failedMessageEntity.getConversationId();
        if (conversationId == null) {
            supportSQLiteStatement.bindNull(3);
        } else {
            supportSQLiteStatement.bindString(3, conversationId);
        }
        supportSQLiteStatement.bindLong(4, failedMessageEntity.getVersion());
        String messageType = failedMessageEntity.getMessageType();
        if (messageType == null) {
            supportSQLiteStatement.bindNull(5);
        } else {
            supportSQLiteStatement.bindString(5, messageType);
        }
        String messageId = failedMessageEntity.getMessageId();
        if (messageId == null) {
            supportSQLiteStatement.bindNull(6);
        } else {
            supportSQLiteStatement.bindString(6, messageId);
        }
        String userId = failedMessageEntity.getUserId();
        if (userId == null) {
            supportSQLiteStatement.bindNull(7);
        } else {
            supportSQLiteStatement.bindString(7, userId);
        }
        supportSQLiteStatement.bindLong(8, failedMessageEntity.getTimestamp());
        String replyMessage = failedMessageEntity.getReplyMessage();
        if (replyMessage == null) {
            supportSQLiteStatement.bindNull(9);
        } else {
            supportSQLiteStatement.bindString(9, replyMessage);
        }
        String sendMessageClientInfo = failedMessageEntity.getSendMessageClientInfo();
        if (sendMessageClientInfo == null) {
            supportSQLiteStatement.bindNull(10);
        } else {
            supportSQLiteStatement.bindString(10, sendMessageClientInfo);
        }
        String clientImage = failedMessageEntity.getClientImage();
        if (clientImage == null) {
            supportSQLiteStatement.bindNull(11);
        } else {
            supportSQLiteStatement.bindString(11, clientImage);
        }
        String clientName = failedMessageEntity.getClientName();
        if (clientName == null) {
            supportSQLiteStatement.bindNull(12);
        } else {
            supportSQLiteStatement.bindString(12, clientName);
        }
    }
}
