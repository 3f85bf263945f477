/*
 * The callback job: the host opens the callback screen with the SDK's intent builder, the callback
 * session is made at the stand-in server, and the screen shows its countdown and status, then follows the
 * server's MQTT update when the call is put through. Cancelling asks first in a confirm dialog, then cancels
 * the callback at the server and leaves the screen. Once a call ended, the footer asks for another call, the
 * restart link and the agent card's call button start a new session after their dialog, and the agent card's
 * chat opens the chat screen.
 */
package com.zomato.chatsdk.example

import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import com.google.gson.JsonParser
import com.zomato.chatsdk.R
import com.zomato.chatsdk.activities.CallbackActivity
import com.zomato.chatsdk.activities.CallbackActivity.Companion.createChatSDKCallBackIntent
import com.zomato.chatsdk.activities.ChatSDKMainActivity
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
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class CallbackTest : ServerPerClass() {

    /** Opens the callback screen for an order and waits for the requested callback. */
    private fun openCallback(orderId: String): CallbackActivity {
        val intent = RuntimeEnvironment.getApplication().createChatSDKCallBackIntent(hashMapOf("order_id" to orderId), orderId, "example")
        val activity = Robolectric.buildActivity(CallbackActivity::class.java, intent).setup().get()
        val root = activity.window.decorView
        val requested = listOf("Callback for $orderId", "We'll call you in about 1 min", "Cancel callback")
        assertTrue("texts: " + ChatScreens.visibleTexts(root), ChatScreens.waitFor { ChatScreens.visibleTexts(root).containsAll(requested) })
        return activity
    }

    @Test
    fun requestsTheCallbackAndFollowsItsStatus() {
        setTimers("""{"wait_seconds": 8}""")
        val activity = try { openCallback("o42") } finally { setTimers("{}") }
        val root = activity.window.decorView
        assertTrue(activity.findViewById<View>(R.id.callback_timer_view).isShown)
        val countdown = ChatScreens.visibleTexts(root).first { Regex("\\d+:\\d\\d").matches(it) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(countdown !in ChatScreens.visibleTexts(root) && "Calling you in" in ChatScreens.visibleTexts(root))
        // The server puts the call through after its wait and publishes the session over MQTT.
        assertTrue(ChatScreens.waitFor { ChatScreens.visibleTexts(root).containsAll(listOf("Ravi is calling you", "On a call with you")) })
        assertFalse(activity.findViewById<View>(R.id.callback_timer_view).isShown)
        assertFalse(activity.findViewById<View>(R.id.footer_button).isShown)
    }

    @Test
    fun cancelsAfterTheConfirmDialog() {
        val activity = openCallback("o43")
        val root = activity.window.decorView
        activity.findViewById<View>(R.id.footer_button).performClick()
        var confirm: View? = null
        assertTrue(ChatScreens.waitFor {
            (activity.supportFragmentManager.findFragmentByTag("ChatSDKDialogFragment") as? DialogFragment)?.dialog?.window?.decorView?.also { confirm = it } != null
        })
        assertTrue(ChatScreens.visibleTexts(confirm!!).containsAll(listOf("Cancel the callback?", "Yes, cancel", "No")))
        ChatScreens.findText(confirm!!, "Yes, cancel")!!.performClick()
        assertTrue(ChatScreens.waitFor { activity.isFinishing })
        val callbacks = URL("http://127.0.0.1:${server!!.httpPort}/console/callbacks").readText()
        val cancelled = JsonParser.parseString(callbacks).asJsonArray.map { it.asJsonObject }.single { it.get("order_id").asString == "o43" }
        assertEquals("cancelled", cancelled.get("status").asString)
    }

    @Test
    fun callsAgainRestartsAndOpensTheAgentChat() {
        setTimers("""{"wait_seconds": 3, "call_seconds": 1}""")
        try {
            val activity = openCallback("o44")
            val root = activity.window.decorView
            val ended = listOf("Call ended", "Request a call again", "Request another call", "Chat with agent")
            assertTrue("texts: " + ChatScreens.visibleTexts(root), ChatScreens.waitFor { ChatScreens.visibleTexts(root).containsAll(ended) })
            // The agent card's chat opens the chat screen, marked as opened from the callback.
            ChatScreens.findText(root, "Chat with agent")!!.performClick()
            val chat = shadowOf(activity).nextStartedActivity
            assertEquals(ChatSDKMainActivity::class.java.name, chat.component!!.className)
            assertEquals("callback", chat.getStringExtra("EXTRA_OPENED_SOURCE"))
            // The footer asks the server for another call, which the screen then waits for.
            ChatScreens.findText(root, "Request a call again")!!.performClick()
            assertTrue(ChatScreens.waitFor { "Cancel callback" in ChatScreens.visibleTexts(root) })
            assertEquals(2, callbackStatuses("o44").size)
            assertEquals("completed", callbackStatuses("o44").first())
            // When that call ended too, the restart link asks first, then starts a new session; so does the
            // agent card's call button after the next one.
            for ((restart, sessions) in listOf("Request another call" to 3, "Call again" to 4)) {
                assertTrue(ChatScreens.waitFor { ChatScreens.visibleTexts(root).containsAll(ended) })
                val shown = activity.supportFragmentManager.findFragmentByTag("ChatSDKDialogFragment")
                ChatScreens.findText(root, restart)!!.performClick()
                var dialog: View? = null
                assertTrue(ChatScreens.waitFor {
                    (activity.supportFragmentManager.findFragmentByTag("ChatSDKDialogFragment") as? DialogFragment)
                        ?.takeIf { it !== shown }?.dialog?.window?.decorView?.also { dialog = it } != null
                })
                assertTrue(ChatScreens.visibleTexts(dialog!!).containsAll(listOf("Request another call?", "Call me")))
                ChatScreens.findText(dialog!!, "Call me")!!.performClick()
                assertTrue(ChatScreens.waitFor { "Cancel callback" in ChatScreens.visibleTexts(root) })
                assertEquals(List(sessions - 1) { "completed" }, callbackStatuses("o44").take(sessions - 1))
                assertEquals(sessions, callbackStatuses("o44").size)
            }
        } finally {
            setTimers("{}")
        }
    }

    /** Sets the server's callback timers; an empty body puts back those of its callback.json. */
    private fun setTimers(body: String) {
        ChatScreens.post(server!!, "console/callbacks/timers", body)
    }

    private fun callbackStatuses(orderId: String): List<String> {
        val callbacks = URL("http://127.0.0.1:${server!!.httpPort}/console/callbacks").readText()
        return JsonParser.parseString(callbacks).asJsonArray.map { it.asJsonObject }.filter { it.get("order_id").asString == orderId }.map { it.get("status").asString }
    }
}
