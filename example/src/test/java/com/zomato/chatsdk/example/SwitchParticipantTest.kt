/*
 * Switching the identity the user sends as: once the stand-in server grants the user another identity,
 * the session offers the switch row above the input; its sheet lists the identities, picking one changes the client
 * id the next messages carry, and the server stores the message with it while the user stays its sender.
 */
package com.zomato.chatsdk.example

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.google.gson.JsonObject
import com.zomato.chatsdk.R
import com.zomato.chatsdk.activities.fragments.ChatMainWindowFragment
import com.zomato.chatsdk.chatcorekit.mqtt.MqttClientProvider
import com.zomato.chatsdk.stubserver.Message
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
class SwitchParticipantTest : ServerPerTest() {

    private fun texts(view: View) = ChatScreens.visibleTexts(view)

    /** The server's console grants the user another identity. */
    private fun grant(clientId: Int, name: String) {
        val body = JsonObject().apply { addProperty("client_id", clientId); addProperty("name", name) }
        ChatScreens.post(server, "console/users/u1/identities", body.toString())
    }

    private fun stored(text: String): Message? = synchronized(server.lock) {
        server.conversations.ofUser("u1").single().messages.firstOrNull { it.content.toString().contains(text) }
    }

    @Test
    fun aMessageSentAsAGrantedIdentityIsStoredWithItsClientId() {
        val activity = ChatScreens.openChat() as AppCompatActivity
        val root = activity.window.decorView
        assertTrue(ChatScreens.waitFor { texts(root).any { it.startsWith("Hi Asha") } && MqttClientProvider.client?.isConnected() == true })
        assertTrue("Sending as Asha" !in texts(root))

        grant(7, "Asha's Store")
        assertTrue(ChatScreens.waitFor { ChatScreens.findText(root, "Sending as Asha") != null })
        ChatScreens.clickText(root, "Sending as Asha")

        var sheet: DialogFragment? = null
        assertTrue(ChatScreens.waitFor {
            (activity.supportFragmentManager.findFragmentByTag("ActionInputBottomSheetFragmentType1") as? DialogFragment)?.also { sheet = it }?.dialog?.isShowing == true
        })
        val sheetRoot = sheet!!.dialog!!.window!!.decorView
        assertTrue(texts(sheetRoot).toString(), texts(sheetRoot).containsAll(listOf("Send messages as", "Asha", "Asha's Store")))
        ChatScreens.clickText(sheetRoot, "Asha's Store")
        sheetRoot.findViewById<View>(R.id.primary_button).performClick()
        assertTrue(ChatScreens.waitFor { ChatScreens.findText(root, "Sending as Asha's Store") != null })

        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<ChatMainWindowFragment>().first()
        val edit = ChatScreens.views(fragment.messageInputSnippet!!, EditText::class.java).first()
        edit.setText("Order 42 is for the store")
        ChatScreens.waitFor(1) { false }
        val area = edit.parent as ViewGroup
        area.getChildAt(area.childCount - 1).performClick()

        assertTrue(ChatScreens.waitFor { stored("Order 42 is for the store") != null })
        val message = stored("Order 42 is for the store")!!
        assertEquals(7, message.sentAs)
        assertEquals("u1", message.sender.userId)
        // The send's answer carries the session again; the row and the next messages keep the user's pick.
        ChatScreens.waitFor(2) { false }
        assertTrue(ChatScreens.findText(root, "Sending as Asha's Store") != null)
        assertEquals(7, fragment.viewModel?.sendingMessageClientData?.clientId)
    }
}
