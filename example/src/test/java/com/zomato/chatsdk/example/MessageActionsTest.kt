/*
 * Message and header actions: a long press on a bubble opens its reactions and actions from
 * the deferred config, where copy puts the text on the clipboard and a request reaches the server with the
 * message's ids; a left swipe (the chat window's swipe callback) opens who read it, from the server. The header's info icon (an icon without an
 * action) opens the participants, whose presence follows the server over MQTT. The header's other icons and
 * button run their actions: a request to the server, a popup menu with call, email and deep-link actions, and
 * the agent's call button.
 */
package com.zomato.chatsdk.example

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import com.zomato.chatsdk.activities.ChatSDKMainActivity
import com.zomato.chatsdk.activities.fragments.ChatMainWindowFragment
import com.zomato.chatsdk.activities.fragments.MessageFeedbackFragment
import com.zomato.chatsdk.chatcorekit.mqtt.MqttClientProvider
import com.zomato.chatsdk.chatsdk.ConfigHolder
import com.zomato.chatsdk.chatsdk.ParticipantInfoFragment
import com.zomato.chatsdk.chatsdk.ReadReceiptsFragment
import com.zomato.chatsdk.chatuikit.chatwindow.ChatWindow
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.stubserver.Conversation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowPopupMenu

// A server per test (so each test's chat is a new conversation); the app reads its address when openChat makes it.
@LazyApplication(LazyApplication.LazyLoad.ON)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class MessageActionsTest : ServerPerTest() {

    /** Opens the chat the host's way and waits for the bot's greeting, MQTT and the deferred config. */
    private fun openChat(): ChatSDKMainActivity {
        val chat = Robolectric.buildActivity(ChatSDKMainActivity::class.java, ExampleActivity.chatIntent(RuntimeEnvironment.getApplication()))
            .setup().get()
        assertTrue(ChatScreens.waitFor { greeting(chat) != null && MqttClientProvider.client?.isConnected() == true && ConfigHolder.config != null })
        return chat
    }

    private fun greeting(activity: Activity) = ChatScreens.views(activity.window.decorView, TextView::class.java).firstOrNull { it.text.startsWith("Hi Asha") }

    private fun texts(activity: Activity) = ChatScreens.visibleTexts(activity.window.decorView)

    private fun conversation(): Conversation = synchronized(server.lock) { server.conversations.ofUser("u1").single() }

    private fun fragment(activity: ChatSDKMainActivity) =
        activity.supportFragmentManager.findFragmentByTag("ChatMainWindowFragment") as ChatMainWindowFragment

    private inline fun <reified T> shownFragment(activity: ChatSDKMainActivity): T? =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()

    /** The agent's side, through the server's console. */
    private fun console(path: String, body: JsonObject) {
        ChatScreens.post(server, "console/conversations/${conversation().id}/$path", body.toString())
    }

    /** Waits for a shown view whose text is [text] and taps it. */
    private fun tap(activity: Activity, text: String) {
        var view: View? = null
        assertTrue(text + " in " + texts(activity), ChatScreens.waitFor { ChatScreens.findText(activity.window.decorView, text)?.also { view = it } != null })
        view!!.performClick()
    }

    /** Long-presses the bubble that shows [text]: the nearest long-clickable view around it. */
    private fun longPress(text: TextView) {
        var view: View? = text
        while (view != null && !view.isLongClickable) view = view.parent as? View
        assertNotNull(view)
        view!!.performLongClick()
    }

    /**
     * Swipes the bubble that shows [text] to the left: the chat window's swipe callback with the row's item, as its
     * ItemTouchHelper calls it once a row is swiped out (the drag itself is not replayed here).
     */
    private fun swipeLeft(chatWindow: ChatWindow, text: View) {
        var row: View = text
        while (row.parent !== chatWindow) row = row.parent as View
        val item = chatWindow.universalAdapter?.getItem(chatWindow.getChildAdapterPosition(row)) as BaseBubbleData
        chatWindow.interaction?.onBubbleLeftSwiped(item)
    }

    @Test
    fun aLongPressOffersTheMessagesActionsCopyCopiesAndARequestReachesTheServer() {
        val activity = openChat()
        val bubbleText = greeting(activity)!!.text.toString()

        longPress(greeting(activity)!!)
        assertTrue(ChatScreens.waitFor { shownFragment<MessageFeedbackFragment>(activity) != null })
        assertTrue(texts(activity).toString(), texts(activity).containsAll(listOf("Helpful", "Not helpful", "Copy")))
        tap(activity, "Copy")
        assertTrue(ChatScreens.waitFor { shownFragment<MessageFeedbackFragment>(activity) == null })
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(bubbleText, clipboard.primaryClip?.getItemAt(0)?.text?.toString())

        longPress(greeting(activity)!!)
        tap(activity, "Helpful")
        assertTrue(ChatScreens.waitFor { shownFragment<MessageFeedbackFragment>(activity) == null })
        val rated = { synchronized(server.lock) { conversation().messages.filter { it.feedback != null } } }
        assertTrue(ChatScreens.waitFor { rated().isNotEmpty() })
        assertEquals("helpful", rated().single().feedback)
        assertTrue(rated().single().content.toString(), rated().single().content.toString().contains("Hi Asha"))
    }

    @Test
    fun aLeftSwipeOnTheUsersMessageShowsWhoReadItFromTheServer() {
        val activity = openChat()
        fragment(activity).sendReplyMessage("My parcel is late", null)
        // The bot reads the message before it answers.
        assertTrue(ChatScreens.waitFor { synchronized(server.lock) { conversation().messages.any { it.sender.role == "user" && it.readBy.isNotEmpty() } } })
        var sent: TextView? = null
        assertTrue(ChatScreens.waitFor { ChatScreens.findText(activity.window.decorView, "My parcel is late")?.also { sent = it } != null })

        swipeLeft(fragment(activity).chatWindow, sent!!)
        var receipts: ReadReceiptsFragment? = null
        assertTrue(ChatScreens.waitFor { shownFragment<ReadReceiptsFragment>(activity)?.also { receipts = it } != null })
        val shown = { ChatScreens.visibleTexts(receipts!!.requireView()) }
        assertTrue(ChatScreens.waitFor { shown().containsAll(listOf("My parcel is late", "Read by", "Support Assistant")) })
    }

    @Test
    fun theHeadersInfoIconShowsTheParticipantsAndTheirPresenceFollowsMqtt() {
        val activity = openChat()
        console("messages", JsonObject().apply { addProperty("text", "Hello, I am Ravi") })
        assertTrue(ChatScreens.waitFor { "Hello, I am Ravi" in texts(activity) && "Support specialist" in texts(activity) })

        tap(activity, "\u2139")
        var participants: ParticipantInfoFragment? = null
        assertTrue(ChatScreens.waitFor { shownFragment<ParticipantInfoFragment>(activity)?.also { participants = it } != null })
        val shown = { ChatScreens.visibleTexts(participants!!.requireView()) }
        assertTrue(ChatScreens.waitFor { shown().containsAll(listOf("3 members", "Asha", "Support Assistant", "Ravi")) })
        // Ravi is online (no last-seen line); the bot, which handed the chat over, is not.
        val lastSeenBefore = shown().count { it.startsWith("Last seen") }

        // Resolving the chat takes the agent offline; his presence topic says so.
        console("resolve", JsonObject())
        ChatScreens.assertWaitFor(shown) { shown().count { it.startsWith("Last seen") } == lastSeenBefore + 1 }
    }

    @Test
    fun theHeadersIconsMenuAndButtonRunTheirActions() {
        val activity = openChat()
        val chatId = conversation().id

        // The popup menu: call, email and the app link that raises a ticket.
        tap(activity, "\u22ee")
        val menu = ShadowPopupMenu.getLatestPopupMenu()!!.menu
        assertEquals(listOf("Call support", "Email support", "Raise a ticket"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
        menu.performIdentifierAction(0, 0)
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+911800000000", dial.dataString)
        menu.performIdentifierAction(1, 0)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals("mailto:support@example.com?subject=Chat%20$chatId", email.dataString)
        menu.performIdentifierAction(2, 0)
        val link = shadowOf(activity).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("zchat://unified-support/raise-ticket?conversation_id=$chatId", link.dataString)
        assertEquals(activity.packageName, link.`package`)

        // The headphones icon asks the server for an agent; then the agent's call button dials.
        tap(activity, "\uD83C\uDFA7")
        assertTrue(ChatScreens.waitFor { synchronized(server.lock) { conversation().status == "chat" } })
        tap(activity, "\u260e Call support \u203a")
        val call = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, call?.action)
        assertEquals("tel:+911800000000", call?.dataString)
    }
}
