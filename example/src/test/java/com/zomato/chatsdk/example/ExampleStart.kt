/*
 * The start of the example (not a test): the host app comes up in Robolectric against the chat
 * server given by -Dchat.server.url (or the stand-in started in-process), the user taps the host's
 * button, the chat screen runs its startup flow to the loaded chat, and what it shows is printed and
 * drawn to example/target/chat-screen.png.
 */
package com.zomato.chatsdk.example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.zomato.chatsdk.R
import com.zomato.chatsdk.activities.ChatSDKMainActivity
import com.zomato.chatsdk.stubserver.ChatServer
import java.io.File
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleStart {

    companion object {
        private var server: ChatServer? = null

        /** Runs before the app is created, so the app reads the server address set here. */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            if (System.getProperty("chat.server.url") == null) {
                server = ChatScreens.startServer().also { it.logRequests = true }
            }
            println("Chat server: " + System.getProperty("chat.server.url"))
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    @Test
    fun start() {
        val host = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        val button = host.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as Button
        println("Host screen: " + ChatScreens.visibleTexts(host.window.decorView))
        button.performClick()
        val intent = shadowOf(host).nextStartedActivity
        val chat = Robolectric.buildActivity(ChatSDKMainActivity::class.java, intent).setup().get()
        val root = chat.window.decorView
        val loaded = ChatScreens.waitFor(30) {
            val messages = chat.findViewById<RecyclerView>(R.id.chat_window)?.adapter?.itemCount ?: 0
            val loader = chat.findViewById<View>(R.id.progress_bar)?.isShown == true
            chat.findViewById<View>(R.id.retry_layout)?.isShown == true || (messages > 0 && !loader)
        }
        // Lets the bubbles that came with the load lay out and draw.
        ChatScreens.waitFor(2) { false }
        shadowOf(Looper.getMainLooper()).idle()
        val retry = chat.findViewById<View>(R.id.retry_layout)?.isShown == true
        println(if (!loaded) "Chat screen did not load in 30 s." else if (retry) "Chat screen shows its retry screen." else "Chat screen loaded.")
        println("Chat screen shows:")
        ChatScreens.visibleTexts(root).forEach { println("  $it") }

        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(System.getProperty("basedir") ?: ".", "target/chat-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to " + file.absolutePath)
    }
}
