/*
 * What the example's tests and its start share: the stand-in chat server started in-process on free
 * ports, the chat screen opened the way the host opens it, and the main looper run until what is
 * awaited shows (the SDK's network and MQTT work runs on other threads and posts back to it).
 */
package com.zomato.chatsdk.example

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentManager
import com.google.android.material.datepicker.MaterialDatePicker
import com.zomato.chatsdk.activities.ChatSDKMainActivity
import com.zomato.chatsdk.chatcorekit.mqtt.MqttClientProvider
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.stubserver.ChatServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar
import java.util.TimeZone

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

    /** POSTs [body] to the server's [path] (a console route or an address it hands out); it must answer 200. */
    fun post(server: ChatServer, path: String, body: String): String {
        val connection = URL("http://127.0.0.1:${server.httpPort}/$path").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(body.toByteArray()) }
        assertEquals(200, connection.responseCode)
        return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }

    /** Opens the chat and waits for the bot's greeting and the MQTT connection. */
    fun openLoadedChat(): ChatSDKMainActivity {
        val chat = openChat() as ChatSDKMainActivity
        assertTrue(waitFor { visibleTexts(chat.window.decorView).any { it.startsWith("Hi Asha") } && MqttClientProvider.client?.isConnected() == true })
        return chat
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

    /** Fails unless [done] comes to hold within [waitFor]'s time, showing [shown] as it is when the wait ends. */
    fun assertWaitFor(shown: () -> Any, done: () -> Boolean) {
        val held = waitFor(done = done)
        assertTrue(shown().toString(), held)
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

    /** The nearest view at or above [view] that reacts to a tap. */
    fun clickable(view: View): View = if (view.hasOnClickListeners()) view else clickable(view.parent as View)

    /** Clicks the nearest view that takes clicks at or above the text view reading [label]. */
    fun clickText(root: View, label: String) {
        clickable(findText(root, label)!!).performClick()
    }

    /** A file named [name] in the chat's cache folder, the one its FileProvider serves. */
    fun cachedFile(context: Context, name: String): File = File(File(context.cacheDir, "chat_cached_files").apply { mkdirs() }, name)

    /** The content URI that the SDK's FileProvider gives [file], as a document picker hands one on. */
    fun contentUri(context: Context, file: File): Uri = FileProvider.getUriForFile(context, context.packageName + ".chatFileProvider", file)

    /** Midnight UTC (the date picker's days) [daysFromToday] days from today. */
    fun utcDay(daysFromToday: Int): Long = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
        add(Calendar.DATE, daysFromToday)
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /** Taps [days] in the date range picker opened in [fragments] and confirms. */
    fun pickDays(fragments: FragmentManager, vararg days: Long) {
        waitFor { fragments.fragments.any { it is MaterialDatePicker<*> } }
        val picker = fragments.fragments.first { it is MaterialDatePicker<*> } as MaterialDatePicker<*>
        val dialog = picker.requireDialog().window!!.decorView
        days.forEach { time ->
            val grid = views(dialog, AdapterView::class.java).first { g -> (0 until g.adapter.count).any { g.adapter.getItem(it) == time } }
            val position = (0 until grid.adapter.count).first { grid.adapter.getItem(it) == time }
            grid.performItemClick(grid, position, grid.adapter.getItemId(position))
        }
        dialog.findViewById<View>(com.google.android.material.R.id.confirm_button).performClick()
    }

    /** FileProvider keeps each authority's folders in a static cache, while every test has its own app folders. */
    fun forgetFileProviderRoots() {
        val cache = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>
        synchronized(cache) { cache.clear() }
    }

    /** The texts of the visible text views under [view], in order. */
    fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

/**
 * Test classes that share one stand-in server: it starts before the class's app is created (the app reads its address
 * then) and stops after the class.
 */
abstract class ServerPerClass {
    companion object {
        var server: ChatServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = ChatScreens.startServer()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }
}

/** Test classes with a stand-in server per test, started before the test's app is created. */
abstract class ServerPerTest {
    protected lateinit var server: ChatServer

    @Before
    fun startServer() {
        server = ChatScreens.startServer()
    }

    @After
    fun stopServer() {
        if (::server.isInitialized) server.stop()
    }
}
