/*
 * The implementation of MessagesDB that Room's annotation processor would generate: it creates
 * and checks the failed_message_entity table (schema version 4), tracks that table for
 * invalidation, clears it on request and hands out one FailedMessageDaoImpl built on this
 * database. Room.databaseBuilder finds this class by the "_Impl" suffix of MessagesDB.
 */
package com.zomato.chatsdk.repositories.db

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomMasterTable
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import com.zomato.chatsdk.chatsdk.FailedMessageDao
import com.zomato.chatsdk.chatsdk.FailedMessageDaoImpl

/**
 * Room calls createOpenHelper once, and the RoomOpenHelper delegate built there handles creating,
 * opening, migrating and checking the single failed_message_entity table. onOpen stores the open
 * database in mDatabase and starts the invalidation tracker, so observers learn when that table
 * changes. clearAllTables empties the table inside a transaction, then checkpoints the write-ahead
 * log and vacuums to give back the space. getFailedMessageDao builds the DAO on its first call and
 * returns the same one afterwards.
 */
class MessagesDB_Impl : MessagesDB() {

    /**
     * Created on first request, so every caller shares the same DAO and its prepared statements.
     */
    private val failedMessageDao: Lazy<FailedMessageDao> = lazy { FailedMessageDaoImpl(this) }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // The version 4 and IDENTITY_HASH passed here are what Room compares with the stored
        // values on each open to decide between plain open, migration and validation.
        val openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(4) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                db.execSQL(CREATE_FAILED_MESSAGE_TABLE)
                db.execSQL(RoomMasterTable.CREATE_QUERY)
                // Writing the hash into room_master_table lets a later open recognise this schema
                // without validating the table column by column.
                db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH))
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("DROP TABLE IF EXISTS `failed_message_entity`")
                // Runs during a destructive migration; callbacks hear of it only after the old
                // table is gone.
                mCallbacks?.forEach { it.onDestructiveMigration(db) }
            }

            override fun onCreate(db: SupportSQLiteDatabase) {
                mCallbacks?.forEach { it.onCreate(db) }
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                // mDatabase must be set before the tracker starts, because
                // internalInitInvalidationTracker works on the database just opened.
                mDatabase = db
                internalInitInvalidationTracker(db)
                mCallbacks?.forEach { it.onOpen(db) }
            }

            override fun onPreMigrate(db: SupportSQLiteDatabase) {
                dropFtsSyncTriggers(db)
            }

            override fun onPostMigrate(db: SupportSQLiteDatabase) {
            }

            /**
             * Compares the table found on disk with the one FailedMessageEntity describes: the
             * twelve columns with their types, NOT NULL flags and the messageId primary key.
             */
            override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                // The capacity of 12 is one slot per column.
                val columns = HashMap<String, TableInfo.Column>(12)
                columns["message"] = TableInfo.Column("message", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
                columns["clientId"] = TableInfo.Column("clientId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
                columns["conversationId"] = TableInfo.Column("conversationId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
                columns["version"] = TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
                columns["message_type"] = TableInfo.Column("message_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
                // Primary key position 1 marks messageId as the only key column; 0 on every other
                // column means not part of the key.
                columns["messageId"] = TableInfo.Column("messageId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY)
                columns["userId"] = TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
                columns["timestamp"] = TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
                // notNull false here matches the nullable replyMessage column in
                // CREATE_FAILED_MESSAGE_TABLE; a NOT NULL column on disk would make the tables
                // differ.
                columns["replyMessage"] = TableInfo.Column("replyMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY)
                columns["sendMessageClientInfo"] = TableInfo.Column("sendMessageClientInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY)
                columns["clientImage"] = TableInfo.Column("clientImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY)
                columns["clientName"] = TableInfo.Column("clientName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY)
                // The empty sets mean no foreign keys and no indices are expected, so an index
                // found on disk fails the check.
                val expected = TableInfo("failed_message_entity", columns, HashSet(0), HashSet(0))
                val existing = TableInfo.read(db, "failed_message_entity")
                if (expected != existing) {
                    // A false result carries both table descriptions, and Room refuses to open the
                    // database with this message.
                    return RoomOpenHelper.ValidationResult(
                        false,
                        "failed_message_entity(com.zomato.chatsdk.repositories.data.FailedMessageEntity).\n Expected:\n$expected\n Found:\n$existing"
                    )
                }
                return RoomOpenHelper.ValidationResult(true, null)
            }
        }, IDENTITY_HASH)
        // A null config.name makes the SQLite helper open an in-memory database instead of a file.
        val sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name)
            .callback(openCallback)
            .build()
        return config.sqliteOpenHelperFactory.create(sqliteConfig)
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        // The empty maps declare no shadow tables and no views, so only failed_message_entity is
        // watched.
        return InvalidationTracker(this, HashMap(0), HashMap(0), "failed_message_entity")
    }

    override fun clearAllTables() {
        // Throws when called on the main thread, unless the builder allowed main-thread queries.
        super.assertNotMainThread()
        val db = super.openHelper.writableDatabase
        try {
            super.beginTransaction()
            db.execSQL("DELETE FROM `failed_message_entity`")
            super.setTransactionSuccessful()
        } finally {
            super.endTransaction()
            // The checkpoint runs after endTransaction, so the emptied pages reach the main file
            // even when the delete failed; VACUUM cannot run inside a transaction, hence the check
            // that follows.
            db.query("PRAGMA wal_checkpoint(FULL)").close()
            if (!db.inTransaction()) {
                db.execSQL("VACUUM")
            }
        }
    }

    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        // FailedMessageEntity stores only strings and numbers, so the DAO needs no converter.
        return hashMapOf(FailedMessageDao::class.java to emptyList())
    }

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> = HashSet()

    override fun getAutoMigrations(
        autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>
    ): List<Migration> = ArrayList()

    /**
     * lazy is synchronized by default, so concurrent first calls still share one DAO.
     */
    override fun getFailedMessageDao(): FailedMessageDao = failedMessageDao.value

    private companion object {
        /**
         * The column names, types and NOT NULL flags must stay in step with the map in
         * onValidateSchema, or every open of a newly created database fails validation.
         */
        const val CREATE_FAILED_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS `failed_message_entity` (`message` TEXT NOT NULL, `clientId` INTEGER NOT NULL, `conversationId` TEXT NOT NULL, `version` INTEGER NOT NULL, `message_type` TEXT NOT NULL, `messageId` TEXT NOT NULL, `userId` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `replyMessage` TEXT, `sendMessageClientInfo` TEXT, `clientImage` TEXT, `clientName` TEXT, PRIMARY KEY(`messageId`))"

        /**
         * The MD5 of CREATE_FAILED_MESSAGE_TABLE. It is stored in room_master_table when the
         * database is created and compared on every open, so it must change with the schema.
         */
        const val IDENTITY_HASH = "fef57a7bfd033f6c43784133393f0c64"
    }
}
