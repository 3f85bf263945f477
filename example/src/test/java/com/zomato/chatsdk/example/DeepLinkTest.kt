/*
 * Deep links: the host opens a link with ChatSDKDeepLinkRouter, which sends the user on to
 * the screen the link names with the link's values as extras and finishes; a link it doesn't know
 * opens the chat only when the host hands over the conversation.
 */
package com.zomato.chatsdk.example

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.zomato.chatsdk.activities.CallbackActivity
import com.zomato.chatsdk.activities.ChatGenericListingActivity
import com.zomato.chatsdk.activities.ChatSDKDeepLinkRouter
import com.zomato.chatsdk.activities.ChatSDKMainActivity
import com.zomato.chatsdk.activities.FeedbackActivity
import com.zomato.chatsdk.activities.NewTicketActivity
import com.zomato.chatsdk.chatcorekit.network.response.ConversationResponse
import com.zomato.commons.helpers.BasePreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * These cases need no chat server: each one only checks the intent the router hands on, so no
 * started screen ever runs.
 */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {

    /** Opens [link] through the router and gives what it started next (null when nothing). */
    private fun route(link: String, extras: Intent.() -> Unit = {}): Intent? {
        // setup() drives the router through create, start and resume, so its routing has already
        // run when get() returns. The extras block is applied to the VIEW intent before that,
        // which is how the later cases hand over a bundle or a conversation.
        val router: Activity = Robolectric.buildActivity(
            ChatSDKDeepLinkRouter::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link)).apply(extras)
        ).setup().get()
        // This holds for the unknown links as well, because route asserts it before returning
        // their null.
        assertTrue(router.isFinishing)
        // nextStartedActivity takes the oldest intent the shadow recorded, so this returns the
        // first screen the router started.
        return shadowOf(router).nextStartedActivity
    }

    /**
     * A null component gives a null name, which fails every class-name comparison below.
     */
    private fun Intent.target() = component?.className

    @Test
    fun conversationAndBuilderLinksOpenTheChatWithTheLinksValues() {
        // A single conversation link carries every value the chat reads. Each query parameter
        // lands in its own extra, and orderId lands twice.
        val link = "zchat://unified-support/conversation?id=c1&orderId=o1&openedSource=push&sendText=hi&inputText=typed"
        val chat = route(link)!!
        assertEquals(ChatSDKMainActivity::class.java.name, chat.target())
        assertEquals("c1", chat.getStringExtra("EXTRA_CONVERSATION_ID"))
        assertEquals("o1", chat.getStringExtra("EXTRA_CONVERSATION_CONTEXT"))
        assertEquals("push", chat.getStringExtra("EXTRA_OPENED_SOURCE"))
        assertEquals("hi", chat.getStringExtra("EXTRA_SEND_MESSAGE_TEXT"))
        assertEquals("typed", chat.getStringExtra("EXTRA_INPUT_MESSAGE_TEXT"))
        // The API variables map keeps the link's own key, orderId, while the same value is also
        // the EXTRA_CONVERSATION_CONTEXT string.
        assertEquals("o1", (chat.getSerializableExtra("EXTRA_PAYLOAD_API_VARS") as Map<*, *>)["orderId"])
        // With a null default, a link the router did not store fails this check instead of
        // matching.
        assertEquals(link, BasePreferencesManager.getString("chat_last_tapped_deeplink", null))

        // The builder link takes the order id from tab_id when orderId is missing.
        val builder = route("zchat://unified-support/builder?id=b1&tab_id=t9")!!
        assertEquals(ChatSDKMainActivity::class.java.name, builder.target())
        assertEquals("b1", builder.getStringExtra("EXTRA_CONVERSATION_ID"))
        // Here t9 reaching the context is the tab_id fallback at work, because this link has no
        // orderId.
        assertEquals("t9", builder.getStringExtra("EXTRA_CONVERSATION_CONTEXT"))

        // Host "chat" (and "zchat") is a conversation whatever the path.
        assertEquals("c2", route("zchat://chat/any?id=c2")!!.getStringExtra("EXTRA_CONVERSATION_ID"))
    }

    @Test
    fun feedbackCallbackRaiseTicketAndSupportHubLinksOpenTheirScreens() {
        // fid arrives under the plain key "feedbackId", unlike the EXTRA_-prefixed keys used for
        // the conversation id.
        val feedback = route("zchat://unified-support/feedback?id=c1&fid=f7")!!
        assertEquals(FeedbackActivity::class.java.name, feedback.target())
        assertEquals("c1", feedback.getStringExtra("EXTRA_CONVERSATION_ID"))
        assertEquals("f7", feedback.getStringExtra("feedbackId"))

        val callback = route("zchat://unified-support/callback?id=c1&openedSource=order")!!
        assertEquals(CallbackActivity::class.java.name, callback.target())
        assertEquals("c1", callback.getStringExtra("EXTRA_CONVERSATION_ID"))
        assertEquals("order", callback.getStringExtra("EXTRA_OPENED_SOURCE"))

        // The bundle travels on the router's own intent under PAYLOAD_BUNDLE, outside the link.
        // The check further down expects it to come through as EXTRA_PAYLOAD_BUNDLE with its
        // "order" value.
        val bundle = Bundle().apply { putString("order", "o5") }
        val ticket = route("zchat://unified-support/raise-ticket?orderId=o5&openedSource=help") {
            putExtra(ChatSDKDeepLinkRouter.PAYLOAD_BUNDLE, bundle)
        }!!
        assertEquals(NewTicketActivity::class.java.name, ticket.target())
        assertEquals("help", ticket.getStringExtra("EXTRA_OPENED_SOURCE"))
        // The orderId from the query still fills the API variables map, separately from the
        // bundle's "order" key.
        assertEquals("o5", (ticket.getSerializableExtra("EXTRA_PAYLOAD_API_VARS") as Map<*, *>)["orderId"])
        assertEquals("o5", ticket.getBundleExtra("EXTRA_PAYLOAD_BUNDLE")?.getString("order"))

        val hub = route("zchat://unified-support/supportHub?source=home")!!
        assertEquals(ChatGenericListingActivity::class.java.name, hub.target())
        // The hub's query parameters go into genericListingPayloadVars keyed by parameter name, so
        // source=home reads back as "home".
        assertEquals("home", (hub.getSerializableExtra("genericListingPayloadVars") as Map<*, *>)["source"])
    }

    @Test
    fun anUnknownLinkOpensTheChatOnlyWithTheHostsConversation() {
        // With a path the router has no screen for, and no conversation extra, nothing is started.
        assertNull(route("zchat://unified-support/room?id=g1"))
        // The conversation path is not enough on its own: under host "elsewhere" the router starts
        // nothing.
        assertNull(route("zchat://elsewhere/conversation?id=c1"))

        // This is the same unknown link, now carrying a ConversationResponse extra. The chat
        // opens, and its id comes from that object (c9), not from the link's id=g1.
        val chat = route("zchat://unified-support/room?id=g1") {
            putExtra(ChatSDKDeepLinkRouter.CONVERSATION, ConversationResponse(conversationId = "c9"))
        }!!
        assertEquals(ChatSDKMainActivity::class.java.name, chat.target())
        assertEquals("c9", chat.getStringExtra("EXTRA_CONVERSATION_ID"))
        // The conversation object itself is passed on as a serializable extra, not just its id.
        assertEquals("c9", (chat.getSerializableExtra("EXTRA_CONVERSATION") as ConversationResponse).conversationId)
    }
}
