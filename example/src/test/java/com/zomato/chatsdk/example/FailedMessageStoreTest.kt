/*
 * The failed-message store: a text whose send fails because the server can't be
 * reached stays in the database that MessagesDB.getInstance builds, the chat opened again restores
 * it as a failed bubble the way the startup job reads it, and deleting it removes only that one;
 * rows older than the keep time go, with the media files only they used (a kept email keeps its
 * attachments); database files of schema versions 1 to 3 migrate to version 4 with their rows kept.
 */
package com.zomato.chatsdk.example

import android.database.sqlite.SQLiteDatabase
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus
import com.zomato.chatsdk.chatcorekit.network.response.ConversationResponse
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.chatcorekit.utils.dataClassToString
import com.zomato.chatsdk.chatsdk.ChatMediaUtils
import com.zomato.chatsdk.chatsdk.ChatSdkSettings
import com.zomato.chatsdk.chatuikit.data.TextBubbleData
import com.zomato.chatsdk.chatuikit.helpers.DeliveryStatus
import com.zomato.chatsdk.repositories.data.EmailMessageQueueData
import com.zomato.chatsdk.repositories.data.EmailMessagesQueueData
import com.zomato.chatsdk.repositories.data.FailedMessageEntity
import com.zomato.chatsdk.repositories.data.MediaMessageQueueData
import com.zomato.chatsdk.repositories.db.MessagesDB
import com.zomato.chatsdk.viewmodels.ChatSDKMainActivityVM
import com.zomato.chatsdk.viewmodels.addLocallyFailedMessagesJob
import com.zomato.mqtt.MqttSubscriber
import java.io.File
import java.net.ServerSocket
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * These tests drive the view model, its repository and the DAO directly, with no activity or
 * server running.
 */
@RunWith(RobolectricTestRunner::class)
class FailedMessageStoreTest {

    private val app = RuntimeEnvironment.getApplication()

    companion object {
        /** The example app is pointed at a port nothing listens on: every send fails. */
        @JvmStatic
        @BeforeClass
        fun unreachableServer() {
            // ServerSocket(0) takes a free port from the system and closes it when use ends, so
            // nothing listens on that port afterwards.
            val port = ServerSocket(0).use { it.localPort }
            // This is set in @BeforeClass, ahead of the application each test creates.
            System.setProperty("chat.server.url", "http://127.0.0.1:$port/")
        }

        @JvmStatic
        @AfterClass
        fun forgetServer() {
            // Clearing the property keeps later test classes in the same JVM from inheriting the
            // dead address.
            System.clearProperty("chat.server.url")
        }
    }

    /** Each test starts from no database, and leaves none open for the next. */
    @Before
    @After
    fun closeDatabase() {
        // Because this runs before each test as well, it also drops an instance left open by an
        // earlier test class.
        MessagesDB.instance?.close()
        MessagesDB.instance = null
    }

    /**
     * Every call builds a new view model for conversation c1 whose subscriber ignores messages.
     * Two calls stand for opening the chat twice.
     */
    private fun openChatViewModel(): ChatSDKMainActivityVM =
        ChatSDKMainActivityVM.ChatViewModelFactory(app, object : MqttSubscriber {
            override fun onMessageReceived(topic: String, message: String) = Unit
        }, ConversationResponse("c1")).create(ChatSDKMainActivityVM::class.java)

    private fun stored(): List<FailedMessageEntity> = runBlocking {
        MessagesDB.getInstance(app).getFailedMessageDao()
            .getFailedMessages(ChatCoreResourceUtils.getUserId(), "c1", ChatCoreResourceUtils.getClientId())
    }

    /**
     * By default this builds an entity for c1 with version 1, text type, an empty JSON body and no
     * reply, set to the SDK's own user and client ids.
     */
    private fun row(id: String, timestamp: Long, type: String = "text_message", message: String = "{}", reply: String? = null) =
        FailedMessageEntity(message, ChatCoreResourceUtils.getClientId(), "c1", 1, type, id,
            ChatCoreResourceUtils.getUserId(), timestamp, reply, null, null, null)

    @Test
    fun aFailedSendIsKeptRestoredWhenTheChatOpensAgainAndDeletedById() {
        val chat = openChatViewModel()
        listOf("m1" to "Where is my order?", "m2" to "Hello?").forEach { (id, text) ->
            chat.sendTextMessage(null, null, text, id, null, null)
            // Each send is awaited until its result names this id and is no longer LOADING, before
            // the next send. The 60 s allows for the failed connection.
            assertTrue(ChatScreens.waitFor(60) {
                chat.repo.sendMessageResult.value.let { it?.first == id && it.second?.status != ChatCoreApiStatus.LOADING }
            })
        }
        // The rows are compared as a set, because their order is not fixed.
        assertTrue(ChatScreens.waitFor { stored().map { it.messageId }.toSet() == setOf("m1", "m2") })

        val reopened = openChatViewModel()
        // -1 marks "not finished"; the job's count is never below 0.
        var restored = -1
        // The view model serves as the coroutine scope.
        reopened.launch { restored = addLocallyFailedMessagesJob(reopened) }
        assertTrue(ChatScreens.waitFor { restored >= 0 })
        assertEquals(2, restored)
        val bubbles = reopened.pairState.value!!.second.filterIsInstance<TextBubbleData>()
        // The bubbles come back in send order.
        assertEquals(listOf("Where is my order?", "Hello?"), bubbles.map { it.text.text })
        assertTrue(bubbles.all { it.deliveryStatus == DeliveryStatus.FAILED })

        reopened.deleteMessage("m1", true)
        // The in-memory store drops m1 at once, while the database row is removed later, hence the
        // wait on the next line.
        assertFalse(reopened.repo.messageStore.containsMessage("m1"))
        assertTrue(ChatScreens.waitFor { stored().map { it.messageId } == listOf("m2") })
    }

    @Test
    fun rowsOlderThanTheKeepTimeGoWithTheMediaOnlyTheyUsed() {
        val dir = ChatMediaUtils.getTempDirectory()!!
        // looseFile is referenced by no row at all.
        val (keptFile, expiredFile, looseFile, mailFile) = listOf("kept.jpg", "expired.jpg", "loose.jpg", "mail.pdf").map { File(dir, it).apply { writeText("x") } }
        fun media(file: File) = dataClassToString(MediaMessageQueueData(mediaUri = "file://" + file.path))!!
        fun email(file: File) = dataClassToString(EmailMessagesQueueData(emailMessages = listOf(EmailMessageQueueData(null, null, "file://" + file.path, null))))!!
        val hour = 3600_000L
        val now = System.currentTimeMillis()
        // messageKeepTime is in hours, and keep is that time in milliseconds.
        val keep = ChatSdkSettings.messageKeepTime * hour
        runBlocking {
            val dao = MessagesDB.getInstance(app).getFailedMessageDao()
            // "new" sits one hour inside the keep window, and "old" sits one hour outside it.
            dao.insert(row("new", now - keep + hour, "media_message", media(keptFile)))
            dao.insert(row("old", now - keep - hour, "media_message", media(expiredFile)))
            // The email row is inside the window too, so its attachment must survive.
            dao.insert(row("mail", now - keep + hour, "email_message", email(mailFile)))
        }

        // Rows with timestamps before now - keep count as expired.
        openChatViewModel().repo.deleteExpiredFailedMessage(now - keep)

        // The loose file's removal is the sign that the asynchronous cleanup has finished.
        assertTrue(ChatScreens.waitFor { !looseFile.exists() })
        assertEquals(setOf("new", "mail"), stored().map { it.messageId }.toSet())
        assertTrue(keptFile.exists() && mailFile.exists())
        // Only the expired row used this file, so it goes.
        assertFalse(expiredFile.exists())
    }

    @Test
    fun databasesOfVersions1To3MigrateToVersion4KeepingTheirRows() {
        // A version-v table holds the first v - 1 of these later columns: v1 has none, v2 adds
        // replyMessage, v3 adds both.
        val added = listOf("`replyMessage` TEXT", "`sendMessageClientInfo` TEXT")
        for (version in 1..3) {
            MessagesDB.instance?.close()
            MessagesDB.instance = null
            // Any database left by the previous loop pass is removed first.
            app.deleteDatabase("messages_db")
            val file = app.getDatabasePath("messages_db").apply { parentFile?.mkdirs() }
            SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
                val columns = listOf(
                    "`message` TEXT NOT NULL", "`clientId` INTEGER NOT NULL", "`conversationId` TEXT NOT NULL",
                    "`version` INTEGER NOT NULL", "`message_type` TEXT NOT NULL", "`messageId` TEXT NOT NULL",
                    "`userId` TEXT NOT NULL", "`timestamp` INTEGER NOT NULL"
                ) + added.take(version - 1)
                // This is the old schema built by hand, with messageId as primary key, matching
                // the row built below.
                db.execSQL("CREATE TABLE `failed_message_entity` (${columns.joinToString()}, PRIMARY KEY(`messageId`))")
                // The values line up with the columns. v2 appends a reply, and v3 appends the
                // reply and a null client info.
                val values = listOf<Any?>("{}", ChatCoreResourceUtils.getClientId(), "c1", 1, "text_message", "v$version",
                    ChatCoreResourceUtils.getUserId(), 5L) + listOf("{\"text\":\"q\"}", null).take(version - 1)
                db.execSQL("INSERT INTO failed_message_entity VALUES (${values.joinToString { "?" }})", values.toTypedArray())
                // Setting db.version writes SQLite's user_version, the version number Room reads
                // when the database opens.
                db.version = version
            }

            // stored() opens the database through MessagesDB.getInstance, which migrates it. The
            // single row must come back with timestamp 5 and a reply only for versions 2 and 3.
            assertEquals(listOf(row("v$version", 5L, reply = if (version > 1) "{\"text\":\"q\"}" else null)), stored())
        }
    }
}
