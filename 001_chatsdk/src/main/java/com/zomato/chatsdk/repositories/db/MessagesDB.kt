/*
 * Room database that stores only FailedMessageEntity rows, now at schema version 4, and exposes
 * them through FailedMessageDao. Each companion Migration moves the failed_message_entity table up
 * one version by adding nullable TEXT columns, so existing rows survive and the new columns start
 * as NULL. exportSchema is false, so Room writes no schema file. The instance field holds a single
 * shared MessagesDB, which getInstance builds on first use.
 */
package com.zomato.chatsdk.repositories.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.zomato.chatsdk.chatsdk.FailedMessageDao
import com.zomato.chatsdk.repositories.data.FailedMessageEntity

@Database(entities = [FailedMessageEntity::class], version = 4, exportSchema = false)
abstract class MessagesDB : RoomDatabase() {

    abstract fun getFailedMessageDao(): FailedMessageDao

    companion object {

        @Volatile
        @JvmField
        var instance: MessagesDB? = null

        /**
         * Returns the shared database, building it once with the migrations below so an older
         * failed_message_entity table is carried up to version 4 instead of being dropped.
         */
        @JvmStatic
        fun getInstance(context: Context): MessagesDB = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, MessagesDB::class.java, "messages_db")
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4)
                .build()
                .also { instance = it }
        }

        @JvmField
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE failed_message_entity ADD COLUMN replyMessage TEXT")
            }
        }

        @JvmField
        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE failed_message_entity ADD COLUMN sendMessageClientInfo TEXT")
            }
        }

        @JvmField
        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Both columns are added in one step, so a version 3 table gains clientImage and
                // clientName together.
                database.execSQL("ALTER TABLE failed_message_entity ADD COLUMN clientImage TEXT")
                database.execSQL("ALTER TABLE failed_message_entity ADD COLUMN clientName TEXT")
            }
        }
    }
}
