/*
 * Bot and server-driven jobs: the bot's radio, stepper and single options, a typed answer,
 * a journey node, quick pills (sent, and blocked while sending is off), item selection and voice input, against
 * the stand-in server's bot flow.
 */
package com.zomato.chatsdk.example

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.zomato.chatsdk.activities.ChatSDKMainActivity
import com.zomato.chatsdk.activities.fragments.ChatMainWindowFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import java.net.URL

@LazyApplication(LazyApplication.LazyLoad.ON)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class BotFlowTest : ServerPerTest() {

    private fun conversations(): JsonArray =
        JsonParser.parseString(URL("http://127.0.0.1:${server.httpPort}/console/conversations").readText()).asJsonArray

    private fun tap(root: View, text: String) {
        ChatScreens.clickable(ChatScreens.findText(root, text) ?: throw AssertionError("no $text in " + ChatScreens.visibleTexts(root))).performClick()
    }

    private fun waitText(root: View, prefix: String, seconds: Int = 15): Boolean {
        val ok = ChatScreens.waitFor(seconds) {
            // New messages below the fold show once the chat window is scrolled to its end.
            root.findViewById<RecyclerView>(com.zomato.chatsdk.R.id.chat_window)?.let { list -> list.adapter?.itemCount?.takeIf { it > 0 }?.let { list.scrollToPosition(it - 1) } }
            ChatScreens.visibleTexts(root).any { it.startsWith(prefix) }
        }
        if (!ok) println("Not shown: '$prefix'; the screen shows " + ChatScreens.visibleTexts(root))
        return ok
    }

    /** Greeting -> "Something else" -> the radio question answered -> the stepper question answered; pills show. */
    private fun answerRadioAndSteppers(activity: AppCompatActivity): View {
        val root = activity.window.decorView
        assertTrue(ChatScreens.waitFor { ChatScreens.visibleTexts(root).contains("Something else") })
        tap(root, "Something else")
        assertTrue(waitText(root, "What is it about?"))
        tap(root, "Delivery")
        tap(root, "Submit")
        assertTrue(waitText(root, "Anything to add"))
        fun plus(label: String) = tap(ChatScreens.findText(root, label)!!.parent.parent as View, "+")
        plus("Spoons")
        plus("Spoons")
        plus("Napkins")
        tap(root, "Done")
        assertTrue(waitText(root, "Tell me more"))
        assertTrue(ChatScreens.waitFor { ChatScreens.visibleTexts(root).contains("It arrived late") })
        return root
    }

    private fun answers(): com.google.gson.JsonObject = conversations().last().asJsonObject.getAsJsonObject("answers")

    /** A radio row and stepper counts are submitted to the bot; a journey node goes to its server-given address. */
    @Test
    fun optionsAndAJourneyNodeAreAnsweredAtTheBot() {
        val activity = ChatScreens.openChat() as AppCompatActivity
        val root = answerRadioAndSteppers(activity)
        // A text pill sends its message; the bot goes on and the pills go away.
        tap(root, "It arrived late")
        assertTrue(waitText(root, "Was this helpful?"))
        assertTrue(ChatScreens.visibleTexts(root).contains("Noted: Delivery; 2 x Spoons, 1 x Napkins; \"It arrived late\"."))
        assertFalse(ChatScreens.visibleTexts(root).contains("It was cold"))
        tap(root, "Yes, thanks")
        assertTrue(waitText(root, "Can I help with anything else?"))
        val answers = answers()
        assertEquals("Delivery", answers.get("other_topic").asString)
        assertEquals("2 x Spoons, 1 x Napkins", answers.get("extras").asString)
        assertEquals("It arrived late", answers.get("details").asString)
        assertEquals("Yes, thanks", answers.get("helpful").asString)
    }

    /** A question answered with text typed in the input box. */
    @Test
    fun aQuestionIsAnsweredWithText() {
        val activity = ChatScreens.openChat() as AppCompatActivity
        val root = activity.window.decorView
        assertTrue(ChatScreens.waitFor { ChatScreens.visibleTexts(root).contains("Where is my order?") })
        tap(root, "Where is my order?")
        assertTrue(waitText(root, "Please type your order number"))
        val input = activity.supportFragmentManager.fragments.filterIsInstance<ChatMainWindowFragment>().first().messageInputSnippet!!
        ChatScreens.views(input, EditText::class.java).first().setText("12345")
        tap(input, "➤")
        assertTrue(waitText(root, "Thanks! Order 12345 is on its way."))
        assertEquals("12345", answers().get("order_number").asString)
    }

    /** While the session disables sending, a pill sends nothing and the disabled-send banner shows. */
    @Test
    fun aPillShowsTheDisabledSendBannerWhenSendingIsOff() {
        val activity = ChatScreens.openChat() as AppCompatActivity
        val root = answerRadioAndSteppers(activity)
        val id = conversations().last().asJsonObject.get("conversation_id").asString
        ChatScreens.post(server, "console/conversations/$id/resolve", "{}")
        assertTrue(waitText(root, "Your chat was resolved"))
        val before = conversations().last().asJsonObject.get("messages").asInt
        tap(root, "It arrived late")
        assertTrue(waitText(root, "You can't send messages in this chat now.", 5))
        ChatScreens.waitFor(1) { false }
        assertEquals(before, conversations().last().asJsonObject.get("messages").asInt)
    }

    /** The recognised speech comes back to the chat screen and is sent as the user's message. */
    @Test
    fun recognisedSpeechIsSentAsAMessage() {
        val activity = ChatScreens.openChat() as ChatSDKMainActivity
        val root = activity.window.decorView
        assertTrue(ChatScreens.waitFor { ChatScreens.visibleTexts(root).contains("I want a refund") })
        activity.startVoiceInput()
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.action)
        val result = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("I want a refund"))
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, result)
        assertTrue(waitText(root, "Which items should be refunded?"))
        assertEquals("I want a refund", answers().get("topic").asString)
    }

    /** The item selection page is fetched from the server, counts change on its steppers and the pick is sent. */
    @Test
    fun itemSelectionPageIsFetchedAndThePickSent() {
        val activity = ChatScreens.openChat() as AppCompatActivity
        val root = activity.window.decorView
        assertTrue(ChatScreens.waitFor { ChatScreens.visibleTexts(root).contains("I want a refund") })
        tap(root, "I want a refund")
        assertTrue(waitText(root, "Which items should be refunded?"))
        tap(root, "Select items")
        assertTrue(waitText(root, "Garlic bread"))
        fun row(label: String) = ChatScreens.findText(root, label)!!.parent.parent as View
        tap(row("Margherita pizza"), "Add")
        // "-", the count and "+" show in place of "Add" once the count is above 0.
        assertTrue(ChatScreens.waitFor { ChatScreens.findText(row("Margherita pizza"), "+") != null })
        tap(row("Margherita pizza"), "+")
        tap(row("Garlic bread"), "Add")
        assertTrue(ChatScreens.waitFor { ChatScreens.findText(root, "Continue")?.isShown == true })
        tap(root, "Continue")
        assertTrue(waitText(root, "What went wrong with"))
        val picked = answers().get("refund_items").asString
        assertTrue(picked, picked.contains("2 x Margherita pizza") && picked.contains("1 x Garlic bread"))
    }
}
