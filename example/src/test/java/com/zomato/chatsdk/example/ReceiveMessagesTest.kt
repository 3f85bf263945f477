/*
 * Receiving: what the stand-in server publishes over MQTT shows in the open chat
 * (the agent's typing, its message and the session change it brings, an action); when the broker goes away,
 * the screen polls the server for the messages MQTT can't bring; and a conversation longer than one page shows
 * its older messages when the chat window reaches the top.
 */
package com.zomato.chatsdk.example

import android.os.Looper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zomato.chatsdk.R
import com.zomato.chatsdk.activities.ChatSDKMainActivity
import com.zomato.chatsdk.chatcorekit.mqtt.MqttClientProvider
import com.zomato.chatsdk.chatuikit.chatwindow.ChatWindow
import org.junit.After
import org.junit.Assert.assertEquals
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
class ReceiveMessagesTest : ServerPerTest() {

    @After
    fun clearMqttClient() {
        MqttClientProvider.clearMqttClient()
    }

    /** Calls the server's console (the agent's side); a body makes it a POST. */
    private fun console(path: String, body: JsonObject? = null): String =
        if (body == null) URL("http://127.0.0.1:${server.httpPort}/console/$path").readText() else ChatScreens.post(server, "console/$path", body.toString())

    private fun post(path: String, vararg members: Pair<String, String>) =
        console(path, JsonObject().apply { members.forEach { addProperty(it.first, it.second) } })

    private fun conversation() = JsonParser.parseString(console("conversations")).asJsonArray.last().asJsonObject

    /** Opens the chat and waits for the bot's greeting; gives the activity and its conversation id. */
    private fun openLoadedChat(): Pair<ChatSDKMainActivity, String> {
        val activity = ChatScreens.openChat() as ChatSDKMainActivity
        val root = activity.window.decorView
        assertTrue(ChatScreens.waitFor { GREETING in ChatScreens.visibleTexts(root) })
        return activity to conversation().get("conversation_id").asString
    }

    /** Like ChatScreens.waitFor, but the main looper's clock moves on too, so the screen's timers run. */
    private fun waitWithClock(seconds: Int = 20, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    @Test
    fun showsWhatTheServerPublishesOverMqtt() {
        val (activity, id) = openLoadedChat()
        val root = activity.window.decorView
        assertTrue(ChatScreens.waitFor { MqttClientProvider.client?.isConnected() == true })
        // The agent types: the indicator shows the first name until the typing ends.
        post("conversations/$id/typing", "type" to "start")
        ChatScreens.assertWaitFor({ ChatScreens.visibleTexts(root) }) { "Ravi typing…" in ChatScreens.visibleTexts(root) }
        // The agent's message comes with the session change of the hand-over: the header shows the agent.
        post("conversations/$id/messages", "text" to "Hello, I am Ravi")
        post("conversations/$id/typing", "type" to "end")
        assertTrue(ChatScreens.waitFor {
            ChatScreens.visibleTexts(root).let { "Hello, I am Ravi" in it && "Support specialist" in it && "Ravi typing…" !in it }
        })
        assertTrue("Ravi joined the chat." in ChatScreens.visibleTexts(root))
        // An action: the top banner.
        post("conversations/$id/banner", "text" to "We are seeing delays today")
        assertTrue(ChatScreens.waitFor { "We are seeing delays today" in ChatScreens.visibleTexts(root) })
    }

    @Test
    fun pollsForMessagesWhileMqttIsDown() {
        val (activity, id) = openLoadedChat()
        val root = activity.window.decorView
        assertTrue(ChatScreens.waitFor { MqttClientProvider.client?.isConnected() == true })
        // Past the start's polling check: MQTT is connected, so nothing polls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        server.broker.stop()
        assertTrue(ChatScreens.waitFor { MqttClientProvider.client?.isConnected() == false })
        post("conversations/$id/messages", "text" to "Are you there?")
        assertTrue(waitWithClock { "Are you there?" in ChatScreens.visibleTexts(root) })
        // A later message needs a later poll.
        post("conversations/$id/messages", "text" to "I can see your order now")
        assertTrue(waitWithClock { "I can see your order now" in ChatScreens.visibleTexts(root) })
    }

    @Test
    fun loadsOlderMessagesAtTheTop() {
        val app = RuntimeEnvironment.getApplication()
        val first = Robolectric.buildActivity(ChatSDKMainActivity::class.java, ExampleActivity.chatIntent(app)).setup()
        assertTrue(ChatScreens.waitFor { GREETING in ChatScreens.visibleTexts(first.get().window.decorView) })
        first.pause().stop().destroy()
        val id = conversation().get("conversation_id").asString
        (1..45).forEach { post("conversations/$id/messages", "text" to "Note $it") }
        // Separator, greeting, the agent's joining and 45 notes: more than two pages of 20.
        assertEquals(48, conversation().get("messages").asInt)

        val activity = ChatScreens.openChat() as ChatSDKMainActivity
        val root = activity.window.decorView
        val viewModel = activity.getChatMainWindowFragment()!!.viewModel!!
        // The first page ends 20 messages back, and the screen loads the page before it at once (the window
        // starts at its top); whichever of that page and the chat's own scroll to the bottom comes first, the
        // chat settles on its newest message.
        val shown = { ChatScreens.visibleTexts(root) }
        ChatScreens.assertWaitFor(shown) {
            viewModel.isChatLoaded.value == true && viewModel.paginationInProgress.value != true && "Note 45" in shown()
        }
        // A fling to the top asks for the page before; its answer comes back while the main thread is busy, and a
        // scroll to the bottom is asked for in the same frame as it lands: the newest message is in view after.
        val chatWindow = activity.findViewById<ChatWindow>(R.id.chat_window)
        chatWindow.scrollBy(0, -100_000)
        assertEquals(true, viewModel.paginationInProgress.value)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(3000)
        chatWindow.scrollToBottom()
        ChatScreens.assertWaitFor(shown) { viewModel.paginationInProgress.value == false && "Note 45" in shown() }
        // That page holds the greeting: all of the conversation is there when the window is scrolled up.
        ChatScreens.assertWaitFor(shown) {
            chatWindow.scrollToPosition(0)
            shown().containsAll(listOf(GREETING, "Note 1"))
        }
        // Older messages are no news: no new-message count shows.
        assertTrue(ChatScreens.visibleTexts(root).none { it.endsWith("New message") })
    }

    private companion object {
        const val GREETING = "Hi Asha! What do you need help with?"
    }
}
