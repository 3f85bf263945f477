/*
 * Implements the failed-message queries on top of the messages database. Writes go through
 * CoroutinesRoom.execute marked as transactional and wrap their work in begin,
 * setTransactionSuccessful and end. Deletes also borrow a prepared statement, which they bind, run
 * and then release. Reads acquire a pooled RoomSQLiteQuery and bind its arguments on the calling
 * thread, then run with a cancellation signal. Each cursor row is mapped into a
 * FailedMessageEntity by column name, and the cursor is closed and the query released in finally.
 */
package com.zomato.chatsdk.chatsdk;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zomato.chatsdk.repositories.data.FailedMessageEntity;
import com.zomato.chatsdk.repositories.db.MessagesDB_Impl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class FailedMessageDaoImpl extends FailedMessageDao {

    /**
     * The database that every statement and query runs against. It is passed to every
     * CoroutinesRoom.execute call.
     */
    public final MessagesDB_Impl database;

    /**
     * Binds an entity into the insert statement declared with IGNORE on conflict.
     */
    public final FailedMessageInsertionAdapter insertAdapter;

    /**
     * A shared prepared statement. Each call acquires it and must release it so it can be reused.
     */
    public final DeleteFailedMessageByIdStatement deleteByMessageIdStatement;

    public final DeleteFailedMessagesBeforeStatement deleteOlderThanStatement;

    /**
     * The statements are created once here and tied to this database instance.
     */
    public FailedMessageDaoImpl(@NonNull MessagesDB_Impl messagesDB_Impl) {
        this.database = messagesDB_Impl;
        this.insertAdapter = new FailedMessageInsertionAdapter(messagesDB_Impl);
        this.deleteByMessageIdStatement = new DeleteFailedMessageByIdStatement(messagesDB_Impl);
        new DeleteAllFailedMessagesStatement(messagesDB_Impl);
        this.deleteOlderThanStatement = new DeleteFailedMessagesBeforeStatement(messagesDB_Impl);
    }

    @Override
    public final Object insert(final FailedMessageEntity failedMessageEntity, Continuation<? super Unit> continuation) {
        // The true argument marks this call as a write that runs in a transaction.
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            @NonNull
            public Unit call() throws Exception {
                // setTransactionSuccessful must come before endTransaction. If the insert throws,
                // endTransaction runs in finally without it, and the insert is rolled back.
                FailedMessageDaoImpl.this.database.beginTransaction();
                try {
                    FailedMessageDaoImpl.this.insertAdapter.insert(failedMessageEntity);
                    FailedMessageDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    FailedMessageDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public final Object deleteByMessageId(final String messageId, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            @NonNull
            public Unit call() throws Exception {
                // Index 1 is the single messageId placeholder. A null id is bound as SQL NULL, and
                // NULL compared with == matches no row.
                SupportSQLiteStatement statement = FailedMessageDaoImpl.this.deleteByMessageIdStatement.acquire();
                if (messageId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, messageId);
                }
                // The outer finally releases the statement even when the delete or the transaction
                // throws.
                try {
                    FailedMessageDaoImpl.this.database.beginTransaction();
                    try {
                        // The affected-row count is ignored, so deleting an unknown id does
                        // nothing and raises no error.
                        statement.executeUpdateDelete();
                        FailedMessageDaoImpl.this.database.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        FailedMessageDaoImpl.this.database.endTransaction();
                    }
                } finally {
                    FailedMessageDaoImpl.this.deleteByMessageIdStatement.release(statement);
                }
            }
        }, continuation);
    }

    @Override
    public final Object deleteOlderThan(final long timestamp, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            @NonNull
            public Unit call() throws Exception {
                // Uses the same acquire, bind, run and release pattern as deleteByMessageId.
                SupportSQLiteStatement statement = FailedMessageDaoImpl.this.deleteOlderThanStatement.acquire();
                // The cutoff is bound as a long, in whatever unit the timestamps were stored in.
                statement.bindLong(1, timestamp);
                try {
                    FailedMessageDaoImpl.this.database.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        FailedMessageDaoImpl.this.database.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        FailedMessageDaoImpl.this.database.endTransaction();
                    }
                } finally {
                    FailedMessageDaoImpl.this.deleteOlderThanStatement.release(statement);
                }
            }
        }, continuation);
    }

    @Override
    public final Object getFailedMessages(String userId, String conversationId, int clientId, Continuation<? super List<FailedMessageEntity>> continuation) {
        // The 3 declares the argument count, and indexes 1 to 3 below follow the order of the
        // placeholders.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM failed_message_entity WHERE userId == ? AND conversationId == ? AND clientId == ?", 3);
        query.bindString(1, userId);
        // A null conversation id is bound as NULL, so it matches no row under ==.
        if (conversationId == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, conversationId);
        }
        query.bindLong(3, clientId);
        // false means no transaction. The cancellation signal lets Room abort the query if the
        // coroutine is cancelled.
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new Callable<List<FailedMessageEntity>>() {
            @Override
            @NonNull
            public List<FailedMessageEntity> call() throws Exception {
                Cursor cursor = DBUtil.query(FailedMessageDaoImpl.this.database, query, false, null);
                try {
                    // Columns are looked up by name once, before iterating, so the table's column
                    // order does not matter. A missing column throws.
                    int messageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message");
                    int clientIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "clientId");
                    int conversationIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "conversationId");
                    int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
                    int messageTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_type");
                    int messageIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "messageId");
                    int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
                    int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                    int replyMessageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "replyMessage");
                    int sendMessageClientInfoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sendMessageClientInfo");
                    int clientImageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "clientImage");
                    int clientNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "clientName");
                    // The list is pre-sized to the row count. An empty result gives an empty list,
                    // never null.
                    ArrayList rows = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // The arguments must follow the FailedMessageEntity constructor order:
                        // message, clientId, conversationId, version, message_type, messageId,
                        // userId, timestamp, replyMessage, sendMessageClientInfo, clientImage,
                        // clientName. Text columns turn SQL NULL into null.
                        rows.add(new FailedMessageEntity(cursor.isNull(messageIndex) ? null : cursor.getString(messageIndex), cursor.getInt(clientIdIndex), cursor.isNull(conversationIdIndex) ? null : cursor.getString(conversationIdIndex), cursor.getInt(versionIndex), cursor.isNull(messageTypeIndex) ? null : cursor.getString(messageTypeIndex), cursor.isNull(messageIdIndex) ? null : cursor.getString(messageIdIndex), cursor.isNull(userIdIndex) ? null : cursor.getString(userIdIndex), cursor.getLong(timestampIndex), cursor.isNull(replyMessageIndex) ? null : cursor.getString(replyMessageIndex), cursor.isNull(sendMessageClientInfoIndex) ? null : cursor.getString(sendMessageClientInfoIndex), cursor.isNull(clientImageIndex) ? null : cursor.getString(clientImageIndex), cursor.isNull(clientNameIndex) ? null : cursor.getString(clientNameIndex)));
                    }
                    return rows;
                } finally {
                    // Closing and releasing in finally keeps the cursor and the pooled query from
                    // leaking when mapping throws. The query must not be used after release.
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public final Object getFailedMessagesByType(List<String> list, Continuation<? super List<FailedMessageEntity>> continuation) {
        // The IN list is built at run time, with one placeholder per requested type.
        StringBuilder sql = StringUtil.newStringBuilder();
        sql.append("SELECT * FROM failed_message_entity WHERE message_type in (");
        int size = list.size();
        // Example: ["text", "image"] gives "... in (?,?)", and the two values are bound below at
        // indexes 1 and 2.
        StringUtil.appendPlaceholders(sql, size);
        sql.append(")");
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql.toString(), size + 0);
        // Bind indexes start at 1 and follow the order of the list.
        int i = 1;
        for (String type : list) {
            // A null entry is bound as NULL and matches no row.
            if (type == null) {
                query.bindNull(i);
            } else {
                query.bindString(i, type);
            }
            i++;
        }
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new Callable<List<FailedMessageEntity>>() {
            @Override
            @NonNull
            public List<FailedMessageEntity> call() throws Exception {
                // Runs without a transaction, like getFailedMessages.
                Cursor cursor = DBUtil.query(FailedMessageDaoImpl.this.database, query, false, null);
                try {
                    int messageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message");
                    int clientIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "clientId");
                    int conversationIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "conversationId");
                    int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
                    int messageTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_type");
                    int messageIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "messageId");
                    int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
                    int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                    int replyMessageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "replyMessage");
                    int sendMessageClientInfoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sendMessageClientInfo");
                    int clientImageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "clientImage");
                    int clientNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "clientName");
                    ArrayList rows = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Uses the same constructor order as getFailedMessages, so both mappings
                        // must change together if the entity changes.
                        rows.add(new FailedMessageEntity(cursor.isNull(messageIndex) ? null : cursor.getString(messageIndex), cursor.getInt(clientIdIndex), cursor.isNull(conversationIdIndex) ? null : cursor.getString(conversationIdIndex), cursor.getInt(versionIndex), cursor.isNull(messageTypeIndex) ? null : cursor.getString(messageTypeIndex), cursor.isNull(messageIdIndex) ? null : cursor.getString(messageIdIndex), cursor.isNull(userIdIndex) ? null : cursor.getString(userIdIndex), cursor.getLong(timestampIndex), cursor.isNull(replyMessageIndex) ? null : cursor.getString(replyMessageIndex), cursor.isNull(sendMessageClientInfoIndex) ? null : cursor.getString(sendMessageClientInfoIndex), cursor.isNull(clientImageIndex) ? null : cursor.getString(clientImageIndex), cursor.isNull(clientNameIndex) ? null : cursor.getString(clientNameIndex)));
                    }
                    return rows;
                } finally {
                    // Release returns the query to Room's pool, so it must not be touched after
                    // this point.
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }
}
