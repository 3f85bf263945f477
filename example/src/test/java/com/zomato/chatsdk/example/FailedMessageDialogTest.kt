/*
 * A failed send: a text sent while the stand-in server drops its sends shows as a failed
 * bubble; tapping the bubble's failed icon opens the resend dialog, whose resend, once the server
 * takes sends again, delivers it (stored by the server, the bubble sent) and whose delete removes the
 * bubble and its row in the failed-message database. The failed-message banner the server pushes
 * resends all failed texts at once with its button.
 */
package com.zomato.chatsdk.example

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zomato.chatsdk.activities.fragments.ChatMainWindowFragment
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.chatuikit.chatwindow.ChatWindow
import com.zomato.chatsdk.chatuikit.data.OwnerType
import com.zomato.chatsdk.chatuikit.data.TextBubbleData
import com.zomato.chatsdk.chatuikit.helpers.DeliveryStatus
import com.zomato.chatsdk.chatuikit.snippets.BaseChatBubble
import com.zomato.chatsdk.chatuikit.snippets.ChatInputSnippet
import com.zomato.chatsdk.repositories.db.MessagesDB
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog

/**
 * The tall h1200dp screen lets the greeting, several sent bubbles and the banner be laid out
 * together. bubbleView finds only bubbles the RecyclerView has bound to views.
 */
@LazyApplication(LazyApplication.LazyLoad.ON)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class FailedMessageDialogTest : ServerPerTest() {

    /**
     * Robolectric gives each test a new application, so the shared database instance is closed and
     * dropped here rather than carried into the next test.
     */
    @After
    fun closeDatabase() {
        MessagesDB.instance?.close()
        MessagesDB.instance = null
    }

    /** Opens the chat to the bot's greeting; returns the screen, its chat fragment and the conversation id. */
    private fun open(): Triple<Activity, ChatMainWindowFragment, String> {
        // The cast gives access to supportFragmentManager for the fragment lookup below.
        val activity = ChatScreens.openChat() as AppCompatActivity
        // Waiting for the greeting also means the server has created the conversation before its
        // console is read.
        assertTrue(ChatScreens.waitFor { ChatScreens.visibleTexts(activity.window.decorView).any { it.startsWith("Hi Asha") } })
        // single() fails if the screen holds no chat fragment or more than one.
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<ChatMainWindowFragment>().single()
        // The last console entry is taken as the conversation this chat just opened, which relies
        // on the console listing the newest last.
        val conversations = JsonParser.parseString(URL("http://127.0.0.1:${server.httpPort}/console/conversations").readText()).asJsonArray
        return Triple(activity, fragment, conversations.last().asJsonObject.get("conversation_id").asString)
    }

    /** The server's console switch: sends are dropped unanswered (-1) or taken again (0). */
    private fun failSends(status: Int, endpoint: String = "messages/send") {
        // The rule is set per endpoint. Bulk sends go to messages/send-multiple, so the banner
        // test switches that endpoint as well.
        post("console/fail", JsonObject().apply { addProperty("endpoint", endpoint); addProperty("status", status) }.toString())
    }

    private fun post(path: String, body: String) {
        ChatScreens.post(server, path, body)
    }

    /**
     * The server's store is read under server.lock. A message without a "content" field shows up
     * as null in the list.
     */
    private fun storedTexts(conversationId: String): List<String?> = synchronized(server.lock) {
        server.conversations.find(conversationId)!!.messages.map { it.content.get("content")?.asString }
    }

    /**
     * This is the local failed-message table, queried with the same user and client ids the SDK
     * uses; runBlocking is there because the DAO call suspends. It returns only message ids.
     */
    private fun failedRows(conversationId: String): List<String?> = runBlocking {
        MessagesDB.getInstance(RuntimeEnvironment.getApplication()).getFailedMessageDao()
            .getFailedMessages(ChatCoreResourceUtils.getUserId(), conversationId, ChatCoreResourceUtils.getClientId())
            .map { it.messageId }
    }

    private fun sendText(fragment: ChatMainWindowFragment, text: String) {
        // The input snippet must hold exactly one EditText.
        ChatScreens.views(fragment.messageInputSnippet!!, EditText::class.java).single().setText(text)
        // Posted main-thread work runs after typing, before the send icon is looked for.
        shadowOf(Looper.getMainLooper()).idle()
        // iconCode is a hex code point; toInt(16) and toChars turn it into the single glyph the
        // icon-font view displays.
        val sendIcon = String(Character.toChars(ChatInputSnippet.RightIconTypes.SEND_ICON.iconCode.toInt(16)))
        // Exactly one icon view in the snippet may show the send glyph.
        ChatScreens.views(fragment.messageInputSnippet!!, ZIconFontTextView::class.java).single { it.text.toString() == sendIcon }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun chatWindow(activity: Activity): ChatWindow = ChatScreens.views(activity.window.decorView, ChatWindow::class.java).single()

    /**
     * This searches the adapter's data rather than views, so it finds a bubble even when it is not
     * on screen. Only sender-owned text bubbles match, so a bot message with the same text is
     * skipped. It returns null when the window has no adapter yet.
     */
    private fun ownBubble(activity: Activity, text: String): TextBubbleData? {
        val adapter = chatWindow(activity).universalAdapter ?: return null
        return (0 until adapter.itemCount).map { adapter.getItem(it) }.filterIsInstance<TextBubbleData>()
            .firstOrNull { it.owner?.ownerType == OwnerType.SENDER && it.text.text == text }
    }

    /**
     * This finds only bubbles bound to views, taking the first whose visible texts include the
     * text.
     */
    private fun bubbleView(activity: Activity, text: String): BaseChatBubble? =
        ChatScreens.views(chatWindow(activity), BaseChatBubble::class.java).firstOrNull { text in ChatScreens.visibleTexts(it) }

    /** Sends [text] while sends are dropped, waits for the failed bubble and taps its failed icon. */
    private fun failAndTap(activity: Activity, fragment: ChatMainWindowFragment, text: String): Dialog {
        failSends(-1)
        sendText(fragment, text)
        // The message argument is evaluated before waitFor runs, so on failure it reports the
        // status from before the wait.
        assertTrue("bubble: " + ownBubble(activity, text)?.deliveryStatus,
            ChatScreens.waitFor { ownBubble(activity, text)?.deliveryStatus == DeliveryStatus.FAILED && bubbleView(activity, text) != null })
        // In this bubble the chat_left_icon view holds the failed icon.
        val icon = bubbleView(activity, text)!!.findViewById<View>(com.zomato.chatsdk.chatuikit.R.id.chat_left_icon)
        icon.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertNotNull(dialog)
        assertTrue(dialog.isShowing)
        return dialog
    }

    @Test
    fun resendAfterTheServerIsBackDeliversTheFailedText() {
        val (activity, fragment, conversationId) = open()
        val dialog = failAndTap(activity, fragment, "Where is my refund?")
        // While sends are dropped, the server has stored nothing.
        assertFalse("Where is my refund?" in storedTexts(conversationId))

        // Sends are taken again before resend is tapped, so the resend reaches the server.
        failSends(0)
        dialog.findViewById<View>(com.zomato.chatsdk.R.id.resend_dialog_resend_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertTrue(ChatScreens.waitFor { "Where is my refund?" in storedTexts(conversationId) })
        // Either SENT or READ counts as delivered here.
        assertTrue("bubble: " + ownBubble(activity, "Where is my refund?")?.deliveryStatus, ChatScreens.waitFor {
            ownBubble(activity, "Where is my refund?")?.deliveryStatus.let { it == DeliveryStatus.SENT || it == DeliveryStatus.READ }
        })
        // Exactly one copy is stored: the dropped send left no row, and the resend added one.
        assertEquals(1, storedTexts(conversationId).count { it == "Where is my refund?" })
    }

    @Test
    fun theServersFailedMessageBannerResendsBothFailedTexts() {
        val (activity, fragment, conversationId) = open()
        failSends(-1)
        // Both send endpoints drop, so neither a single nor a bulk send can get through.
        failSends(-1, "messages/send-multiple")
        val texts = listOf("First of two", "Second of two")
        texts.forEach { text ->
            sendText(fragment, text)
            // Each text must show as failed before the next is typed.
            assertTrue(ChatScreens.waitFor { ownBubble(activity, text)?.deliveryStatus == DeliveryStatus.FAILED })
        }
        // The server pushes the banner through its console. The title and button texts chosen here
        // are the ones searched for below.
        post("console/conversations/$conversationId/actions", """{"actions": [{"type": "error_state_banner", "content": {"status": "visible",
            "banner": {"title": {"text": "2 messages were not sent"}, "right_button": {"text": "Send again"}}}}]}""")
        val root = activity.window.decorView
        assertTrue(ChatScreens.waitFor { ChatScreens.findText(root, "2 messages were not sent") != null })

        // Both endpoints accept sends again before the banner's button is pressed.
        failSends(0)
        failSends(0, "messages/send-multiple")
        ChatScreens.findText(root, "Send again")!!.performClick()
        assertTrue("bubbles: " + texts.map { ownBubble(activity, it)?.deliveryStatus }, ChatScreens.waitFor {
            texts.all { ownBubble(activity, it)?.deliveryStatus.let { s -> s == DeliveryStatus.SENT || s == DeliveryStatus.READ } }
        })
        // Filtering keeps the server's order, so this also checks that both texts were stored once
        // each, in send order.
        assertEquals(texts, storedTexts(conversationId).filter { it in texts })
        assertTrue(ChatScreens.waitFor { ChatScreens.findText(root, "2 messages were not sent") == null })
    }

    @Test
    fun deleteRemovesTheBubbleAndItsStoredRow() {
        val (activity, fragment, conversationId) = open()
        val dialog = failAndTap(activity, fragment, "Cancel my order")
        // The bubble's messageId is the key of its row in the failed-message table.
        val messageId = ownBubble(activity, "Cancel my order")!!.messageId
        // The row is written asynchronously, so its appearance is awaited.
        assertTrue(ChatScreens.waitFor { messageId in failedRows(conversationId) })

        dialog.findViewById<View>(com.zomato.chatsdk.R.id.resend_dialog_delete_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertTrue(ChatScreens.waitFor { ownBubble(activity, "Cancel my order") == null && bubbleView(activity, "Cancel my order") == null })
        assertTrue(ChatScreens.waitFor { messageId !in failedRows(conversationId) })
        // The deleted text never reached the server.
        assertFalse("Cancel my order" in storedTexts(conversationId))
    }
}
