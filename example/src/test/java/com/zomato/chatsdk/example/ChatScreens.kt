/*
 * What the example's tests and its start share: the stand-in chat server started in-process on free
 * ports, the chat screen opened the way the host opens it, and the main looper run until what is
 * awaited shows (the SDK's network and MQTT work runs on other threads and posts back to it).
 */
package com.zomato.chatsdk.example

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zomato.chatsdk.activities.ChatSDKMainActivity
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.stubserver.ChatServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

object ChatScreens {

    /** Starts a server; the SDK's in-memory payload token of an earlier server's chat is dropped. */
    fun startServer(): ChatServer = ChatServer(0, 0).start().also {
        System.setProperty("chat.server.url", "http://127.0.0.1:${it.httpPort}/")
        ChatCoreResourceUtils.setPayloadToken(null)
    }

    fun openChat(): Activity {
        val app = RuntimeEnvironment.getApplication()
        return Robolectric.buildActivity(ChatSDKMainActivity::class.java, ExampleActivity.chatIntent(app))
            .setup().get()
    }

    /** Runs the main looper until [done] holds, for [seconds] at most; tells whether it held. */
    fun waitFor(seconds: Int = 20, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    /** The shown views of [type] under [view] (itself included), in order. */
    fun <T : View> views(view: View, type: Class<T>): List<T> = when {
        !view.isShown -> emptyList()
        type.isInstance(view) -> listOf(type.cast(view)!!)
        view is ViewGroup -> (0 until view.childCount).flatMap { views(view.getChildAt(it), type) }
        else -> emptyList()
    }

    /** The first shown text view under [view] that reads [text]. */
    fun findText(view: View, text: String): TextView? = views(view, TextView::class.java).firstOrNull { it.text.toString() == text }

    /** The texts of the visible text views under [view], in order. */
    fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
