/*
 * Sheets the server asks for (job C14): a text_input chat action, sent to the user's screen through the stand-in
 * server's console, opens the text-input sheet; its answer goes to the server as the user's message and the bot
 * goes on from it.
 */
package com.zomato.chatsdk.example

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.zomato.chatsdk.activities.ChatSDKMainActivity
import com.zomato.chatsdk.chatcorekit.mqtt.MqttClientProvider
import com.zomato.chatsdk.stubserver.ChatServer
import com.zomato.chatsdk.stubserver.Conversation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import java.net.HttpURLConnection
import java.net.URL

@LazyApplication(LazyApplication.LazyLoad.ON)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class FormSheetTest {

    private lateinit var server: ChatServer

    @Before
    fun startServer() {
        server = ChatScreens.startServer()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    private fun openChat(): ChatSDKMainActivity {
        val chat = Robolectric.buildActivity(ChatSDKMainActivity::class.java, ExampleActivity.chatIntent(RuntimeEnvironment.getApplication())).setup().get()
        assertTrue(ChatScreens.waitFor { texts(chat).any { it.startsWith("Hi Asha") } && MqttClientProvider.client?.isConnected() == true })
        return chat
    }

    private fun texts(activity: Activity) = ChatScreens.visibleTexts(activity.window.decorView)

    private fun conversation(): Conversation = synchronized(server.lock) { server.conversations.ofUser("u1").single() }

    private fun sendActions(json: String) {
        val connection = URL("http://127.0.0.1:${server.httpPort}/console/conversations/${conversation().id}/actions").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(json.toByteArray()) }
        assertEquals(200, connection.responseCode)
    }

    private fun <T : View> find(view: View, type: Class<T>): List<T> = when {
        type.isInstance(view) -> listOf(type.cast(view)!!)
        view is ViewGroup -> (0 until view.childCount).flatMap { find(view.getChildAt(it), type) }
        else -> emptyList()
    }

    @Test
    fun aTextInputActionOpensTheSheetWhoseAnswerReachesTheServer() {
        val chat = openChat()
        sendActions("""{"actions": [{"type": "text_input", "content": {"labels": [{"text": "What is your order number?"}],
            "buttons": [{"button_data": {"text": "Cancel"}}, {"button_data": {"text": "Submit"}}]}}]}""")
        var sheet: DialogFragment? = null
        assertTrue(ChatScreens.waitFor { (chat.supportFragmentManager.findFragmentByTag("TextInputBottomSheetFragment") as? DialogFragment)?.takeIf { it.view != null }?.also { sheet = it } != null })
        val root = sheet!!.requireView()
        assertTrue(ChatScreens.visibleTexts(root).toString(), ChatScreens.visibleTexts(root).containsAll(listOf("What is your order number?", "Cancel", "Submit")))
        val submit = find(root, TextView::class.java).last { it.text.toString() == "Submit" }
        assertTrue(!submit.isEnabled)
        find(root, EditText::class.java).single().setText("ORD-4711")
        assertTrue(submit.isEnabled)
        submit.performClick()

        assertTrue(ChatScreens.waitFor { chat.supportFragmentManager.findFragmentByTag("TextInputBottomSheetFragment") == null })
        assertTrue(ChatScreens.waitFor {
            synchronized(server.lock) { conversation().messages.any { it.sender.role == "user" && it.content.toString().contains("ORD-4711") } }
        })
        assertTrue(ChatScreens.waitFor { "ORD-4711" in texts(chat) })
    }
}
