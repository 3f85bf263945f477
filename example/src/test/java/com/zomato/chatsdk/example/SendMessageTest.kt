/*
 * Sending: a typed text shows as the user's bubble, reaches the stand-in server and
 * goes from sending to sent to read (the blue tick comes over MQTT when the bot reads it), while a blank
 * input sends nothing; a right swipe on a bubble starts a reply that is sent with its parent and shown with
 * the quoted message; the read events of seen messages wait in a buffer that is sent after the reset time,
 * or at once when it is full. A host's message is sent once when the chat has loaded and its draft stands in
 * the input box; with MQTT down, a sent text is confirmed by the server's answer.
 */
package com.zomato.chatsdk.example

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zomato.chatsdk.activities.ChatSDKMainActivity
import com.zomato.chatsdk.activities.fragments.ChatMainWindowFragment
import com.zomato.chatsdk.chatcorekit.mqtt.MqttClientProvider
import com.zomato.chatsdk.chatcorekit.utils.PAYLOAD_KEY_OMNI_TICKETING
import com.zomato.chatsdk.chatuikit.chatwindow.ChatWindow
import com.zomato.chatsdk.chatuikit.data.OwnerType
import com.zomato.chatsdk.chatuikit.data.TextBubbleData
import com.zomato.chatsdk.chatuikit.helpers.DeliveryStatus
import com.zomato.chatsdk.chatuikit.snippets.BaseChatBubble
import com.zomato.chatsdk.chatuikit.snippets.ChatInputSnippet
import com.zomato.chatsdk.init.ChatSdk.createChatSDKIntent
import com.zomato.chatsdk.stubserver.Message
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import java.net.URL
import java.time.Duration

@LazyApplication(LazyApplication.LazyLoad.ON)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class SendMessageTest : ServerPerTest() {

    /** Opens the chat to the bot's greeting; returns the screen, its chat fragment and the conversation id. */
    private fun open(activity: AppCompatActivity = ChatScreens.openChat() as AppCompatActivity): Triple<Activity, ChatMainWindowFragment, String> {
        val root = activity.window.decorView
        assertTrue(ChatScreens.waitFor { ChatScreens.visibleTexts(root).any { it.startsWith("Hi Asha") } })
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<ChatMainWindowFragment>().single()
        val conversations = JsonParser.parseString(URL("http://127.0.0.1:${server.httpPort}/console/conversations").readText()).asJsonArray
        return Triple(activity, fragment, conversations.last().asJsonObject.get("conversation_id").asString)
    }

    /** Writes as the agent through the server's console. */
    private fun agentSays(conversationId: String, text: String) {
        ChatScreens.post(server, "console/conversations/$conversationId/messages", JsonObject().apply { addProperty("text", text) }.toString())
    }

    /** The server's stored messages of the conversation. */
    private fun stored(conversationId: String): List<Message> =
        synchronized(server.lock) { server.conversations.find(conversationId)!!.messages.toList() }

    private fun storedText(message: Message): String? = message.content.get("content")?.asString

    private fun type(fragment: ChatMainWindowFragment, text: String) {
        ChatScreens.views(fragment.messageInputSnippet!!, EditText::class.java).single().setText(text)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun tapSend(fragment: ChatMainWindowFragment) {
        val sendIcon = getString(ChatInputSnippet.RightIconTypes.SEND_ICON.iconCode)
        ChatScreens.views(fragment.messageInputSnippet!!, ZIconFontTextView::class.java).single { it.text.toString() == sendIcon }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun getString(codePoint: String) = String(Character.toChars(codePoint.toInt(16)))

    private fun chatWindow(activity: Activity): ChatWindow = ChatScreens.views(activity.window.decorView, ChatWindow::class.java).single()

    /** The user's own text bubbles in the chat window's list, by text. */
    private fun ownBubble(activity: Activity, text: String): TextBubbleData? {
        val adapter = chatWindow(activity).universalAdapter ?: return null
        return (0 until adapter.itemCount).map { adapter.getItem(it) }.filterIsInstance<TextBubbleData>()
            .firstOrNull { it.owner?.ownerType == OwnerType.SENDER && it.text.text == text }
    }

    private fun ownBubbleCount(activity: Activity): Int {
        val adapter = chatWindow(activity).universalAdapter ?: return 0
        return (0 until adapter.itemCount).map { adapter.getItem(it) }.filterIsInstance<TextBubbleData>().count { it.owner?.ownerType == OwnerType.SENDER }
    }

    /** The shown bubble view whose texts contain [text]. */
    private fun bubbleView(activity: Activity, text: String): BaseChatBubble? =
        ChatScreens.views(chatWindow(activity), BaseChatBubble::class.java).firstOrNull { text in ChatScreens.visibleTexts(it) }

    /** Drags the list row holding [bubble] to the right over most of the list's width and lets go. */
    private fun swipeRight(list: RecyclerView, bubble: View) {
        var row = bubble
        while (row.parent !== list) row = row.parent as View
        val y = (row.top + row.bottom) / 2f
        val startX = list.width * 0.1f
        val downTime = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float, time: Long) {
            val event = MotionEvent.obtain(downTime, time, action, x, y, 0)
            list.dispatchTouchEvent(event)
            event.recycle()
        }
        send(MotionEvent.ACTION_DOWN, startX, downTime)
        for (step in 1..10) send(MotionEvent.ACTION_MOVE, startX + list.width * 0.07f * step, downTime + step * 20L)
        send(MotionEvent.ACTION_UP, startX + list.width * 0.7f, downTime + 220L)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun sendsTheTypedTextAndFollowsItFromSendingToRead() {
        val (activity, fragment, conversationId) = open()
        val before = stored(conversationId).size

        // A blank input sends nothing: the send button stays off and the text stays.
        type(fragment, "   ")
        tapSend(fragment)
        ChatScreens.waitFor(1) { false }
        assertEquals(0, ownBubbleCount(activity))
        assertEquals(before, stored(conversationId).size)
        assertEquals("   ", fragment.messageInputSnippet!!.inputText)

        // Every state the bubble takes, as the chat window rebinds it.
        val states = ArrayList<DeliveryStatus?>()
        chatWindow(activity).universalAdapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            fun record() {
                val state = ownBubble(activity, "My parcel is late")?.deliveryStatus ?: return
                if (states.lastOrNull() != state) states.add(state)
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = record()
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = record()
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) = record()
            override fun onChanged() = record()
        })
        type(fragment, "My parcel is late")
        tapSend(fragment)
        assertTrue("states: $states", ChatScreens.waitFor { states.lastOrNull() == DeliveryStatus.READ })
        assertEquals(DeliveryStatus.SENDING, states.first())
        assertTrue("states: $states", DeliveryStatus.SENT in states && states.indexOf(DeliveryStatus.SENT) < states.indexOf(DeliveryStatus.READ))
        assertEquals("", fragment.messageInputSnippet!!.inputText)
        assertTrue(ChatScreens.waitFor { bubbleView(activity, "My parcel is late") != null })

        // The server keeps it as the user's message, read by the bot.
        val message = stored(conversationId).single { storedText(it) == "My parcel is late" }
        assertEquals("user", message.sender.role)
        assertEquals(ownBubble(activity, "My parcel is late")!!.internalMessageId, message.internalId)
        assertTrue(message.readBy.isNotEmpty())
    }

    @Test
    fun aRightSwipeRepliesWithTheParentAndShowsTheQuote() {
        val (activity, fragment, conversationId) = open()
        agentSays(conversationId, "Your order is on the way")
        assertTrue(ChatScreens.waitFor { bubbleView(activity, "Your order is on the way") != null })

        swipeRight(chatWindow(activity), bubbleView(activity, "Your order is on the way")!!)
        val input = fragment.messageInputSnippet!!
        assertTrue("input: " + ChatScreens.visibleTexts(input), ChatScreens.waitFor { "Your order is on the way" in ChatScreens.visibleTexts(input) })

        type(fragment, "When will it arrive?")
        tapSend(fragment)
        assertFalse("Your order is on the way" in ChatScreens.visibleTexts(input))
        val parent = stored(conversationId).single { storedText(it) == "Your order is on the way" }
        assertTrue(ChatScreens.waitFor { stored(conversationId).any { storedText(it) == "When will it arrive?" } })
        assertEquals(parent.internalId, stored(conversationId).single { storedText(it) == "When will it arrive?" }.parentId)
        // The sent bubble quotes the message it answers.
        assertTrue(ChatScreens.waitFor { bubbleView(activity, "When will it arrive?")?.let { "Your order is on the way" in ChatScreens.visibleTexts(it) } == true })
    }

    @Test
    fun readEventsWaitInTheBufferUntilTheResetTimeOrUntilItIsFull() {
        val (activity, _, conversationId) = open()
        val userKey = "1:u1"
        agentSays(conversationId, "Let me check that for you")
        assertTrue(ChatScreens.waitFor { bubbleView(activity, "Let me check that for you") != null })
        // Seen, but the event waits in the buffer while the reset time has not passed.
        ChatScreens.waitFor(2) { false }
        val seen = stored(conversationId).single { storedText(it) == "Let me check that for you" }
        assertFalse(seen.readBy.containsKey(userKey))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(ChatScreens.waitFor { synchronized(server.lock) { seen.readBy.containsKey(userKey) } })

        // A full buffer (five events) goes out at once, without the reset time passing.
        val texts = (1..5).map { "Update $it" }
        texts.forEach { agentSays(conversationId, it) }
        assertTrue(ChatScreens.waitFor { texts.all { bubbleView(activity, it) != null } })
        assertTrue(ChatScreens.waitFor {
            synchronized(server.lock) { stored(conversationId).filter { storedText(it) in texts }.all { it.readBy.containsKey(userKey) } }
        })
    }

    @Test
    fun theHostsMessageIsSentOnceAndItsDraftStandsInTheInputBox() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.createChatSDKIntent(
            payloadVars = hashMapOf(PAYLOAD_KEY_OMNI_TICKETING to "true"), openChatSource = "example",
            sendMessageText = "Auto: order 4410 is missing fries", inputMessageText = "Draft: coupon SAVE15 failed"
        )
        val (activity, fragment, conversationId) = open(Robolectric.buildActivity(ChatSDKMainActivity::class.java, intent).setup().get())
        assertEquals("Draft: coupon SAVE15 failed", fragment.messageInputSnippet!!.inputText)
        // Sent after the configured delay, through the send button's path: sending, then sent.
        assertTrue(ChatScreens.waitFor {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            ownBubble(activity, "Auto: order 4410 is missing fries")?.deliveryStatus.let { it == DeliveryStatus.SENT || it == DeliveryStatus.READ }
        })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(1, stored(conversationId).count { storedText(it) == "Auto: order 4410 is missing fries" })
        assertEquals(1, ownBubbleCount(activity))
        assertEquals("Draft: coupon SAVE15 failed", fragment.messageInputSnippet!!.inputText)
    }

    @Test
    fun aTextSentWhileMqttIsDownTurnsSentFromTheServersAnswer() {
        val (activity, fragment, conversationId) = open()
        assertTrue(ChatScreens.waitFor { MqttClientProvider.client?.isConnected() == true })
        server.broker.stop()
        assertTrue(ChatScreens.waitFor { MqttClientProvider.client?.isConnected() == false })
        type(fragment, "Broker down, order 3107 query")
        tapSend(fragment)
        assertTrue(ChatScreens.waitFor { ownBubble(activity, "Broker down, order 3107 query")?.deliveryStatus == DeliveryStatus.SENT })
        val message = stored(conversationId).single { storedText(it) == "Broker down, order 3107 query" }
        assertEquals(message.internalId, ownBubble(activity, "Broker down, order 3107 query")!!.internalMessageId)
        MqttClientProvider.clearMqttClient()
    }
}
