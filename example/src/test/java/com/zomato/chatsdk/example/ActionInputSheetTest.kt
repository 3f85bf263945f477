/*
 * The action-input sheet the server asks for: an open_bottom_sheet chat action, sent to the user's screen
 * through the stand-in server's console, shows its title, subtitle, radio rows and buttons; a tapped row becomes the
 * checked one, a button runs its own action (here a request that hands the chat to an agent, whose greeting then
 * shows), and the close button runs none.
 */
package com.zomato.chatsdk.example

import android.view.View
import android.widget.CompoundButton
import androidx.fragment.app.DialogFragment
import com.zomato.chatsdk.R
import com.zomato.chatsdk.activities.ChatSDKMainActivity
import com.zomato.chatsdk.stubserver.Conversation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

@LazyApplication(LazyApplication.LazyLoad.ON)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class ActionInputSheetTest : ServerPerTest() {

    private fun texts(view: View) = ChatScreens.visibleTexts(view)

    private fun conversation(): Conversation = synchronized(server.lock) { server.conversations.ofUser("u1").single() }

    /** Pushes a sheet with two radio rows and an agent button whose request goes to the stand-in server. */
    private fun sendSheet() {
        val id = conversation().id
        val rows = listOf("order_42" to "Order 42", "order_43" to "Order 43").joinToString {
            """{"id": "${it.first}", "title": {"text": "${it.second}"}, "subtitle": {"text": "Delivered today"}}"""
        }
        val agent = """{"type": "request", "content": {"request_type": "POST",
            "url": "http://127.0.0.1:${server.httpPort}/actions/talk-to-agent", "body": {"conversation_id": "$id"}}}"""
        val json = """{"actions": [{"type": "open_bottom_sheet", "content": {"title": {"text": "Which order is it about?"},
            "subtitle": {"text": "Pick one, then ask for help"},
            "list_data": [{"id": "orders", "type": "radio_button_snippet_type_3", "layoutData": {"snippetType": "radio_button_snippet_type_3"},
                "radio_button_snippet_type_3": {"itemList": [$rows]}}],
            "buttons": [{"button": {"text": "Talk to an agent", "type": "solid"}, "button_action": $agent}]}}]}"""
        ChatScreens.post(server, "console/conversations/$id/actions", json)
    }

    private fun openSheet(chat: ChatSDKMainActivity): View {
        sendSheet()
        var sheet: DialogFragment? = null
        assertTrue(ChatScreens.waitFor {
            (chat.supportFragmentManager.findFragmentByTag(TAG) as? DialogFragment)?.also { sheet = it }?.dialog?.isShowing == true
        })
        return sheet!!.dialog!!.window!!.decorView
    }

    @Test
    fun theSheetsButtonRunsItsRequestAndTheAgentAnswersInTheChat() {
        val chat = ChatScreens.openLoadedChat()
        val sheet = openSheet(chat)
        assertTrue(texts(sheet).toString(), texts(sheet).containsAll(listOf("Which order is it about?", "Pick one, then ask for help", "Order 42", "Order 43", "Talk to an agent")))
        ChatScreens.clickText(sheet, "Order 43")
        assertTrue(ChatScreens.waitFor { ChatScreens.views(sheet, CompoundButton::class.java).map { it.isChecked } == listOf(false, true) })
        ChatScreens.clickText(sheet, "Talk to an agent")

        assertTrue(ChatScreens.waitFor { chat.supportFragmentManager.findFragmentByTag(TAG) == null })
        assertTrue(ChatScreens.waitFor { synchronized(server.lock) { conversation().status == "chat" } })
        assertTrue(ChatScreens.waitFor { texts(chat.window.decorView).any { it.startsWith("Hi Asha, I'm Ravi") } })
    }

    @Test
    fun closingTheSheetRunsNoAction() {
        val chat = ChatScreens.openLoadedChat()
        val sheet = openSheet(chat)
        sheet.findViewById<View>(R.id.closeButton).performClick()

        assertTrue(ChatScreens.waitFor { chat.supportFragmentManager.findFragmentByTag(TAG) == null })
        ChatScreens.waitFor(2) { false }
        assertEquals("bot", synchronized(server.lock) { conversation().status })
    }

    private companion object {
        const val TAG = "ActionInputBottomSheetFragmentType1"
    }
}
