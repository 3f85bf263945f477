/*
 * The support hub job: the supportHub deep link opens the listing screen, the page comes from the
 * stand-in server (header, sections and rows); a row's tap is an API call that opens the next listing
 * with the journey, page and component ids, whose answer is a go-to (the next page) or a deep link,
 * which the SDK opens (here: the chat with the row's order).
 */
package com.zomato.chatsdk.example

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zomato.chatsdk.R
import com.zomato.chatsdk.activities.ChatGenericListingActivity
import com.zomato.chatsdk.activities.ChatSDKDeepLinkRouter
import com.zomato.chatsdk.activities.ChatSDKMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class SupportHubTest : ServerPerClass() {

    /** Opens [intent] as a listing screen and waits until [texts] show on it (the loader gone). */
    private fun openListing(intent: Intent, vararg texts: String): Activity {
        val activity = Robolectric.buildActivity(ChatGenericListingActivity::class.java, intent).setup().get()
        val root = activity.window.decorView
        val shown = ChatScreens.waitFor { ChatScreens.visibleTexts(root).containsAll(texts.toList()) }
        assertTrue("texts: " + ChatScreens.visibleTexts(root), shown)
        assertFalse(activity.findViewById<View>(R.id.ncv).isShown)
        return activity
    }

    /** Taps the row that shows [text] and gives what the screen started next. */
    private fun tap(activity: Activity, text: String): Intent {
        var row: View = find(activity.window.decorView, text)!!
        while (!row.isClickable) row = row.parent as View
        row.performClick()
        var started: Intent? = null
        assertTrue(ChatScreens.waitFor { shadowOf(activity).nextStartedActivity?.also { started = it } != null })
        return started!!
    }

    @Test
    fun theHubsRowsLeadToTheNextPageAndToTheChat() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("zchat://unified-support/supportHub?isOmniTicketing=true"))
        val router = Robolectric.buildActivity(ChatSDKDeepLinkRouter::class.java, link).setup().get()
        val home = openListing(shadowOf(router).nextStartedActivity, "Help centre", "Hi Asha, how can we help?", "Pick a topic", "Orders", "Account")

        // An API-call row opens the next listing with the ids of the page and of the row tapped.
        val next = tap(home, "Orders")
        assertEquals(ChatGenericListingActivity::class.java.name, next.component?.className)
        val ids = next.getSerializableExtra("genericListingPayloadVars") as Map<*, *>
        assertEquals(mapOf("journey_id" to "support_hub", "page_id" to "home", "component_id_1" to "canvas_home", "component_id_2" to "topics", "component_id_3" to "orders"), ids)
        // The server answers that tap with a go-to: the orders page.
        val orders = openListing(next, "What's wrong?", "My order is late", "I want a refund")

        // A row whose tap the server answers with a deep link: the SDK opens it, and the router opens the chat.
        val late = Robolectric.buildActivity(ChatGenericListingActivity::class.java, tap(orders, "My order is late")).setup().get()
        var deeplink: Intent? = null
        assertTrue(ChatScreens.waitFor { shadowOf(late).nextStartedActivity?.also { deeplink = it } != null })
        assertEquals(Intent.ACTION_VIEW, deeplink!!.action)
        val route = Robolectric.buildActivity(ChatSDKDeepLinkRouter::class.java, deeplink).setup().get()
        val chat = shadowOf(route).nextStartedActivity
        assertEquals(ChatSDKMainActivity::class.java.name, chat.component?.className)
        assertEquals("order_late", chat.getStringExtra("EXTRA_CONVERSATION_CONTEXT"))
        assertEquals("support_hub", chat.getStringExtra("EXTRA_OPENED_SOURCE"))
    }

    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }
}
