/*
 * The chat screen follows the session the stand-in server keeps: bot, then an agent
 * joins, then resolved, which hides the input and shows the closing and restart banners and the rating; the
 * restart link starts a new session at the server. A rating without questions is submitted from the chat; one
 * with questions opens the feedback screen, whose result updates the session. Leaving the chat, by back or by
 * the feedback screen's logout, gives the host its result and exit hook; the logout also drops the MQTT client.
 */
package com.zomato.chatsdk.example

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonObject
import com.zomato.chatsdk.R
import com.zomato.chatsdk.activities.ChatSDKMainActivity
import com.zomato.chatsdk.activities.FeedbackActivity
import com.zomato.chatsdk.activities.fragments.ChatMainWindowFragment
import com.zomato.chatsdk.chatcorekit.mqtt.MqttClientProvider
import com.zomato.chatsdk.chatcorekit.network.response.ChatSessionPubSubChannel
import com.zomato.chatsdk.stubserver.Conversation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

// A server per test (so each test's chat is a new conversation); the app reads its address when openChat makes it.
@LazyApplication(LazyApplication.LazyLoad.ON)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class SessionStateTest : ServerPerTest() {

    /** Opens the chat the host's way and waits for the bot's greeting. */
    private fun openChat(): ActivityController<ChatSDKMainActivity> {
        val chat = Robolectric.buildActivity(ChatSDKMainActivity::class.java, ExampleActivity.chatIntent(RuntimeEnvironment.getApplication())).setup()
        assertTrue(ChatScreens.waitFor { texts(chat.get()).any { it.startsWith("Hi Asha") } && MqttClientProvider.client?.isConnected() == true })
        return chat
    }

    private fun texts(activity: Activity) = ChatScreens.visibleTexts(activity.window.decorView)

    private fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id)?.isShown == true

    private fun conversation(): Conversation = synchronized(server.lock) { server.conversations.ofUser("u1").single() }

    /** The agent's side, through the server's console. */
    private fun console(path: String, body: JsonObject) {
        ChatScreens.post(server, "console/conversations/${conversation().id}/$path", body.toString())
    }

    private fun resolve(activity: Activity) {
        console("resolve", JsonObject())
        assertTrue(ChatScreens.waitFor { "Is your issue solved?" in texts(activity) && shown(activity, R.id.feedbackRateView) })
    }

    private fun fragment(activity: ChatSDKMainActivity) =
        activity.supportFragmentManager.findFragmentByTag("ChatMainWindowFragment") as ChatMainWindowFragment

    private fun rating(activity: Activity, index: Int) = activity.findViewById<ViewGroup>(R.id.feedbackRateView).getChildAt(index)

    @Test
    fun followsTheSessionFromBotToAgentToResolvedAndRestarts() {
        val activity = openChat().get()
        assertTrue(texts(activity).containsAll(listOf("Support Assistant", "Replies instantly")) && shown(activity, R.id.input_snippet))

        console("messages", JsonObject().apply { addProperty("text", "Hello, I am Ravi") })
        assertTrue(ChatScreens.waitFor { texts(activity).containsAll(listOf("Ravi", "Support specialist", "Hello, I am Ravi")) })
        assertTrue(shown(activity, R.id.input_snippet))

        resolve(activity)
        val resolved = texts(activity)
        assertTrue(resolved.toString(), resolved.any { it.startsWith("Resolved on") } && "Start a new chat" in resolved)
        assertTrue(resolved.any { it.startsWith("This chat was resolved on") })
        assertFalse(shown(activity, R.id.input_snippet))

        activity.findViewById<View>(R.id.restart_chat_link).performClick()
        assertTrue(ChatScreens.waitFor { shown(activity, R.id.input_snippet) && !shown(activity, R.id.restart_chat_banner) })
        assertTrue(ChatScreens.waitFor { "Replies instantly" in texts(activity) && !shown(activity, R.id.closing_banner) })
        val restarted = conversation()
        synchronized(server.lock) { assertTrue(restarted.status == "bot" && restarted.sessionIds.size == 2) }
    }

    @Test
    fun aRatingWithoutQuestionsIsSubmittedFromTheChat() {
        val activity = openChat().get()
        resolve(activity)
        rating(activity, 3).performClick() // "Good": no questions
        assertTrue(ChatScreens.waitFor { !shown(activity, R.id.feedbackLayout) && texts(activity).any { it.startsWith("You rated this chat 4/5") } })
        assertEquals(4, synchronized(server.lock) { conversation().csat?.get("rating_id")?.asInt })
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aRatingWithQuestionsOpensTheFeedbackScreenWhoseResultUpdatesTheSession() {
        val chat = openChat().get()
        resolve(chat)
        rating(chat, 0).performClick() // "Terrible": asks what went wrong
        val request = shadowOf(chat).nextStartedActivityForResult
        assertEquals(FeedbackActivity::class.java.name, request.intent.component?.className)
        assertEquals(conversation().id, request.intent.getStringExtra("EXTRA_CONVERSATION_ID"))

        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java, request.intent).setup().get()
        var rude: View? = null
        assertTrue(ChatScreens.waitFor { ChatScreens.findText(feedback.window.decorView, "Rude")?.also { rude = it } != null })
        rude!!.performClick()
        feedback.findViewById<View>(R.id.submit_button).performClick()
        var thanks: AlertDialog? = null
        assertTrue(ChatScreens.waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.also { thanks = it } != null })
        thanks!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(ChatScreens.waitFor { feedback.isFinishing })
        assertEquals(555, shadowOf(feedback).resultCode)
        // The server also publishes the new session over MQTT; let that land first, so the result's comes last.
        assertTrue(ChatScreens.waitFor { !shown(chat, R.id.feedbackLayout) && texts(chat).any { it.startsWith("You rated this chat 1/5") } })

        shadowOf(chat).receiveResult(request.intent, 555, shadowOf(feedback).resultIntent)
        val session = shadowOf(feedback).resultIntent.getSerializableExtra("session") as ChatSessionPubSubChannel
        assertSame(session, fragment(chat).viewModel?.sessionLiveData?.value)
        assertEquals(1, synchronized(server.lock) { conversation().csat?.get("rating_id")?.asInt })
    }

    @Test
    fun backLeavesTheChatAndTellsTheHost() {
        val chat = openChat()
        chat.get().onBackPressed()
        assertTrue(chat.get().isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chat.get()).resultCode)
        chat.pause().stop().destroy()
        assertTrue(ShadowLog.getLogsForTag(ExampleInitCommunicator.TAG).any { "Chat closed, resolved=false" in it.msg })
    }

    @Test
    fun aLogoutInTheFeedbackScreenEndsMqttAndLeavesTheResolvedChat() {
        val chat = openChat()
        val activity = chat.get()
        val client = MqttClientProvider.client!!
        resolve(activity)
        rating(activity, 0).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, 1, null)
        assertTrue(activity.isFinishing)
        assertEquals(1, shadowOf(activity).resultCode)
        assertNull(MqttClientProvider.client)
        assertTrue(ChatScreens.waitFor { !client.isConnected() })
        chat.pause().stop().destroy()
        assertTrue(ShadowLog.getLogsForTag(ExampleInitCommunicator.TAG).any { "Chat closed, resolved=true" in it.msg })
    }
}
