/*
 * The start job: the host initialises the SDK and opens the chat screen, and the
 * startup flow runs against the stand-in server to the loaded chat with the bot's greeting and the
 * input box, its icons drawn as plain glyphs; when the server can't be reached, the screen offers its retry.
 */
package com.zomato.chatsdk.example

import android.view.View
import com.zomato.chatsdk.R
import com.zomato.chatsdk.stubserver.ChatServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

// The app (and the SDK's initialize) comes up when openChat asks for it, after startServer set its address.
@LazyApplication(LazyApplication.LazyLoad.ON)
@RunWith(RobolectricTestRunner::class)
class ChatStartTest {

    private var server: ChatServer? = null

    @Before
    fun startServer() {
        server = ChatScreens.startServer()
    }

    @After
    fun stopServer() {
        server?.stop()
    }

    @Test
    fun opensTheChatToTheBotsGreetingAndTheInputBox() {
        val activity = ChatScreens.openChat()
        val root = activity.window.decorView
        val loaded = ChatScreens.waitFor { ChatScreens.visibleTexts(root).any { it.startsWith("Hi Asha") } }
        assertTrue("texts: " + ChatScreens.visibleTexts(root), loaded)
        assertTrue(activity.findViewById<View>(R.id.input_snippet)?.isShown == true)
        // Icons show plain glyphs (the header's back arrow), none of the icon font's private-use codes.
        val texts = ChatScreens.visibleTexts(root)
        assertTrue(texts.toString(), "←" in texts && texts.none { t -> t.codePoints().anyMatch { Character.getType(it) == Character.PRIVATE_USE.toInt() } })
    }

    @Test
    fun showsTheRetryScreenWhenTheServerCantBeReached() {
        server?.stop()
        val activity = ChatScreens.openChat()
        val root = activity.window.decorView
        assertTrue(ChatScreens.waitFor { activity.findViewById<View>(R.id.retry_layout)?.isShown == true })
    }
}
