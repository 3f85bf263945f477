/*
 * Push notifications: the host's push service hands the SDK's pushes to
 * ChatSdkNotificationUtil, which shows one notification a conversation with its last messages and a
 * tap that goes through the deep-link router; opening that conversation's chat clears it, and while
 * the chat is open its pushes are skipped. Pushes that aren't the SDK's are told apart.
 */
package com.zomato.chatsdk.example

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import androidx.core.app.NotificationCompat
import com.zomato.chatsdk.activities.ChatSDKDeepLinkRouter
import com.zomato.chatsdk.activities.ChatSDKMainActivity
import com.zomato.chatsdk.chatcorekit.network.response.ConversationResponse
import com.zomato.chatsdk.notification.ChatSdkNotificationUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationTest : ServerPerClass() {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun push(conversationId: String, message: String) = mapOf(
        "title" to "Support", "message" to message, "deeplink" to "zchat://unified-support/conversation?id=$conversationId"
    )

    /** What the host's push service does with the SDK's pushes: a tap opens the router with the conversation. */
    private fun receive(data: Map<String, String>) {
        val deeplink = data.getValue("deeplink")
        val tap = Intent(Intent.ACTION_VIEW, Uri.parse(deeplink)).setClass(app, ChatSDKDeepLinkRouter::class.java)
            .putExtra(ChatSDKDeepLinkRouter.CONVERSATION, ConversationResponse(ChatSDKDeepLinkRouter.extractIdFromDeepLink(deeplink)))
        ChatSdkNotificationUtil.generateNotification(
            app, data, tap, android.R.drawable.sym_def_app_icon, android.R.drawable.sym_def_app_icon, Color.RED
        )
    }

    /** The notification shown for [conversationId], found by the conversation its tap opens. */
    private fun shown(conversationId: String): Notification? =
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.singleOrNull {
            shadowOf(it.contentIntent).savedIntent.data?.getQueryParameter("id") == conversationId
        }

    private fun Notification.lines() = extras.getCharSequenceArray(NotificationCompat.EXTRA_TEXT_LINES)?.map { it.toString() }

    @Test
    fun aPushShowsTheLastMessagesAndOpeningItsChatClearsIt() {
        (1..7).forEach { receive(push("n1", "m$it")) }
        receive(push("n2", "other"))
        val n1 = shown("n1")!!
        assertEquals((2..7).map { "m$it" }, n1.lines())
        assertEquals("m7", n1.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString())

        // The user taps it: the router opens that conversation's chat, which clears its notification only.
        val router = Robolectric.buildActivity(ChatSDKDeepLinkRouter::class.java, shadowOf(n1.contentIntent).savedIntent).setup().get()
        val chat = Robolectric.buildActivity(ChatSDKMainActivity::class.java, shadowOf(router).nextStartedActivity).setup()
        assertNull(shown("n1"))
        assertNotNull(shown("n2"))

        // While it is open its pushes are skipped; another conversation's still show.
        receive(push("n1", "m8"))
        receive(push("n2", "again"))
        assertNull(shown("n1"))
        assertEquals(listOf("other", "again"), shown("n2")!!.lines())

        // Once it is closed, a push shows again, with a history begun afresh.
        chat.pause().stop().destroy()
        receive(push("n1", "m9"))
        assertEquals(listOf("m9"), shown("n1")!!.lines())
    }

    @Test
    fun onlyPushesWithTheSupportDeeplinkAreTheSdks() {
        assertTrue(ChatSdkNotificationUtil.isChatSdkNotification(push("n1", "hi")))
        assertFalse(ChatSdkNotificationUtil.isChatSdkNotification(mapOf("deeplink" to "zchat://orders/42", "message" to "hi")))
        assertFalse(ChatSdkNotificationUtil.isChatSdkNotification(mapOf("message" to "hi")))
    }
}
