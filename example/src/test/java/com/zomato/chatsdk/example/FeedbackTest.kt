/*
 * The CSAT feedback job: once an agent resolved the user's chat, the feedback deep link opens the
 * feedback screen, the form comes from the stand-in server, the user picks a rating and its tags and
 * submits; the server gets the answers and the screen ends with result 555 and the chat's session. Also
 * the rule the submit button follows: a mandatory question left unanswered keeps it off.
 */
package com.zomato.chatsdk.example

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.zomato.chatsdk.R
import com.zomato.chatsdk.activities.ChatSDKDeepLinkRouter
import com.zomato.chatsdk.activities.FeedbackActivity
import com.zomato.chatsdk.chatcorekit.network.response.ChatSessionPubSubChannel
import com.zomato.chatsdk.stubserver.Conversation
import com.zomato.chatsdk.stubserver.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class FeedbackTest : ServerPerClass() {

    /** A chat of the user that the agent has resolved, so its feedback is asked. */
    private fun resolvedChat(): Conversation = with(server!!) {
        synchronized(lock) {
            conversations.create(User("u1", "Asha", null, 1), null, "http://127.0.0.1:$httpPort/", startBot = false).also {
                conversations.changeStatus(it, "resolved", "Your chat was resolved.")
            }
        }
    }

    /** Opens the feedback screen through the SDK's deep link router, as a notification or the chat does. */
    private fun openFeedback(conversation: Conversation): FeedbackActivity {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("zomato://unified-support/feedback?id=${conversation.id}"))
        val router = Robolectric.buildActivity(ChatSDKDeepLinkRouter::class.java, link).setup().get()
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java, shadowOf(router).nextStartedActivity).setup().get()
        val ratings = activity.findViewById<ViewGroup>(R.id.rate_items_container)
        assertTrue(ChatScreens.waitFor { ratings.childCount == 5 })
        return activity
    }

    private fun tapRating(activity: Activity, index: Int) {
        activity.findViewById<ViewGroup>(R.id.rate_items_container).getChildAt(index).performClick()
        ChatScreens.waitFor(1) { false }
    }

    private fun tap(activity: Activity, text: String) {
        var view: View? = null
        assertTrue(ChatScreens.waitFor { ChatScreens.findText(activity.window.decorView, text)?.also { view = it } != null })
        view!!.performClick()
    }

    @Test
    fun submitsTheRatingAndTagsAndEndsWithTheSession() {
        val chat = resolvedChat()
        val activity = openFeedback(chat)
        tapRating(activity, 0)
        tap(activity, "Rude")
        activity.findViewById<View>(R.id.submit_button).performClick()

        var thanks: AlertDialog? = null
        assertTrue(ChatScreens.waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.also { thanks = it } != null })
        assertTrue("Thanks for your feedback!" in ChatScreens.visibleTexts(thanks!!.window!!.decorView))
        thanks!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(ChatScreens.waitFor { activity.isFinishing })

        assertEquals(555, shadowOf(activity).resultCode)
        val session = shadowOf(activity).resultIntent.getSerializableExtra("session") as? ChatSessionPubSubChannel
        assertNotNull(session)
        val answer = synchronized(server!!.lock) { chat.csat.toString() }
        assertTrue(answer, "\"rating_id\":1" in answer && "113" in answer)
    }

    @Test
    fun aMandatoryQuestionLeftUnansweredKeepsTheSubmitOff() {
        val activity = openFeedback(resolvedChat())
        val submit = activity.findViewById<View>(R.id.submit_button)
        tapRating(activity, 0)
        assertFalse(submit.isEnabled)
        tap(activity, "Rude")
        assertTrue(submit.isEnabled)
        tap(activity, "Rude")
        assertFalse(submit.isEnabled)
        tapRating(activity, 2)
        assertTrue(submit.isEnabled)
    }
}
