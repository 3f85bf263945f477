/*
 * Viewing media: media that the agent sends through the stand-in server's
 * console shows in the chat; an image whose address expired is loaded again through a fresh address and
 * opens full screen; a document is downloaded into the chat's cache and opened through the FileProvider; an
 * agent's video plays from its start; an email's "read more" opens the web view and its attachments the media
 * showcase.
 */
package com.zomato.chatsdk.example

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zomato.chatsdk.R
import com.zomato.chatsdk.activities.ExpandedImageActivity
import com.zomato.chatsdk.activities.MediaShowcaseActivity
import com.zomato.chatsdk.activities.WebViewActivity
import com.zomato.chatsdk.chatsdk.VideoPreviewFragment
import com.zomato.chatsdk.chatuikit.data.ImageBubbleData
import com.zomato.chatsdk.chatuikit.molecules.GenericAttachmentView
import com.zomato.ui.atomiclib.utils.rv.adapter.UniversalAdapter
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import java.util.Base64
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

/**
 * Robolectric runs each test on an emulated device whose screen height is set by the h1200dp
 * qualifier, and the server field used throughout comes from ServerPerTest.
 */
@LazyApplication(LazyApplication.LazyLoad.ON)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class MediaViewTest : ServerPerTest() {

    @Before
    @After
    fun forgetFileProviderRoots() {
        ChatScreens.forgetFileProviderRoots()
    }

    /**
     * Posts the JSON body to the server's console at the given path and returns the response text.
     * The image test parses that text to learn the address the message was sent with.
     */
    private fun console(path: String, body: JsonObject): String = ChatScreens.post(server, "console/$path", body.toString())

    /**
     * Takes the conversation_id of the last entry in the console's conversation list as the
     * conversation that openLoadedChat just opened.
     */
    private fun conversationId(): String {
        val list = URL("http://127.0.0.1:${server.httpPort}/console/conversations").readText()
        return (JsonParser.parseString(list) as JsonArray).last().asJsonObject.get("conversation_id").asString
    }

    /**
     * Builds the file object that the console's media endpoint reads: a name, a MIME type and the
     * raw bytes as standard Base64 text.
     */
    private fun file(name: String, mime: String, bytes: ByteArray) = JsonObject().apply {
        addProperty("name", name)
        addProperty("mime", mime)
        addProperty("data", Base64.getEncoder().encodeToString(bytes))
    }

    /**
     * Fills a bitmap of the given size with one colour and writes it as PNG, so the server holds
     * an image that really decodes. The quality argument of 100 has no effect on PNG.
     */
    private fun png(width: Int, height: Int): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366CC.toInt()) }
            .compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    /**
     * Waiting for a visible text starting with "Hi Asha" means the conversation exists on the
     * server before conversationId() reads the list. The test fails if the greeting never shows.
     */
    private fun openLoadedChat(): FragmentActivity {
        val chat = ChatScreens.openChat() as FragmentActivity
        val root = chat.window.decorView
        assertTrue(ChatScreens.waitFor { ChatScreens.visibleTexts(root).any { it.startsWith("Hi Asha") } })
        return chat
    }

    /** The chat window's bubble data of the given type, newest last. */
    private fun <T> bubbles(chat: FragmentActivity, type: Class<T>): List<T> =
        (chat.findViewById<RecyclerView>(R.id.chat_window).adapter as UniversalAdapter).items.filterIsInstance(type)

    /**
     * Returns the first TextView under root whose text matches exactly, and throws
     * NoSuchElementException when there is none.
     */
    private fun textView(root: View, text: String): TextView = ChatScreens.views(root, TextView::class.java).first { it.text.toString() == text }

    /** The activity a tap started, and nothing else. */
    private fun started(activity: Activity): Intent = shadowOf(activity).nextStartedActivity.also { assertNotNull(it) }

    /**
     * listFiles gives null while the cache folder doesn't exist yet, and that becomes an empty
     * list. Waits can therefore poll before the first download has made the folder.
     */
    private fun cachedFiles(activity: Activity): List<File> = File(activity.cacheDir, "chat_cached_files").listFiles()?.toList() ?: emptyList()

    /** A chooser of ACTION_VIEW on a content URI of the SDK's FileProvider; answers the bytes it serves. */
    private fun openedThroughFileProvider(chooser: Intent, mime: String): ByteArray {
        // Each layer is checked in turn: the chooser, the ACTION_VIEW intent it wraps, the content
        // scheme, the provider authority, the MIME type and the read grant. Without the grant, the
        // app that handles the intent couldn't read the URI.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("content", view.data!!.scheme)
        assertEquals("com.zomato.chatsdk.example.chatFileProvider", view.data!!.authority)
        assertEquals(mime, view.type)
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The provider's paths name the chat's cache folder "chat_cached_files".
        assertEquals("chat_cached_files", view.data!!.pathSegments.first())
        // The URI's last segment names the file inside the cache folder, so the bytes are read
        // straight from disk.
        return File(File(RuntimeEnvironment.getApplication().cacheDir, "chat_cached_files"), view.data!!.lastPathSegment!!).readBytes()
    }

    @Test
    fun anExpiredImageAddressIsRefreshedAndTheImageOpensFullScreen() {
        val chat = openLoadedChat()
        val root = chat.window.decorView
        // The agent's image goes out with an address that has already expired: loading it gives 403.
        server.uploads.addressTtlSeconds = -1
        // The console answers with the message it sent. Its content.data.url holds the address
        // that had already expired when it was made.
        val sent = JsonParser.parseString(console("conversations/${conversationId()}/media", JsonObject().apply {
            addProperty("content_type", "image")
            add("file", file("parcel.png", "image/png", png(60, 40)))
            addProperty("width", 60)
            addProperty("height", 40)
            addProperty("caption", "Your parcel")
        })).asJsonObject
        // Addresses made from here on last an hour again, so the fresh address the chat asks for
        // can load.
        server.uploads.addressTtlSeconds = 3600
        val expired = sent.getAsJsonObject("content").getAsJsonObject("data").get("url").asString

        // The failed load asks the server for a fresh address of the message and loads that.
        assertTrue(ChatScreens.waitFor {
            // The image counts as loaded only once a chat_image view holds a BitmapDrawable, which
            // means the bytes were actually decoded.
            ChatScreens.views(root, ImageView::class.java).any { it.id == R.id.chat_image && it.drawable is BitmapDrawable }
        })
        // The adapter lists items newest last, so last() is the agent's image bubble.
        val image = bubbles(chat, ImageBubbleData::class.java).last()
        // The bubble's url must differ from the expired address and still point at this test's
        // server.
        assertNotEquals(expired, image.image.url)
        assertTrue(image.image.url!!.startsWith("http://127.0.0.1:${server.httpPort}/"))
        assertTrue("Your parcel" in ChatScreens.visibleTexts(root))

        // A tap opens the image full screen.
        chat.findViewById<View>(R.id.root_container).performClick()
        // started() fails when no activity was started, and it takes only the next started intent.
        val intent = started(chat)
        assertEquals(ExpandedImageActivity::class.java.name, intent.component!!.className)
        // The full-screen screen receives the refreshed address under "image_path", not the
        // expired one.
        assertEquals(image.image.url, intent.getStringExtra("image_path"))
        // setup() takes the activity through create, start and resume, so its image view starts
        // loading.
        val expanded = Robolectric.buildActivity(ExpandedImageActivity::class.java, intent).setup().get()
        val shown = ChatScreens.waitFor { (expanded.imageView?.drawable as? BitmapDrawable)?.bitmap != null }
        // If no bitmap is shown, the failure message prints the drawable the view holds instead.
        assertTrue("full screen image: " + expanded.imageView?.drawable, shown)
    }

    @Test
    fun aDocumentIsDownloadedIntoTheCacheAndOpenedThroughTheFileProvider() {
        val chat = openLoadedChat()
        val root = chat.window.decorView
        // Only these bytes matter: the cached file and the bytes served by the provider are both
        // compared with them.
        val pdf = "%PDF-1.4\n% invoice of order 42\n%%EOF\n".toByteArray()
        console("conversations/${conversationId()}/media", JsonObject().apply {
            addProperty("content_type", "document")
            add("file", file("invoice.pdf", "application/pdf", pdf))
        })
        // The document bubble shows the file name, and that text is what the test taps.
        assertTrue(ChatScreens.waitFor { "invoice.pdf" in ChatScreens.visibleTexts(root) })

        // The first tap downloads the file into the chat's cache; the next one opens it.
        val tapped = ChatScreens.clickable(textView(root, "invoice.pdf"))
        tapped.performClick()
        // The name is matched with endsWith, so the test still passes if the cached file's name
        // carries something before "invoice.pdf". The contents must match the bytes that were
        // sent.
        assertTrue(ChatScreens.waitFor { cachedFiles(chat).any { it.name.endsWith("invoice.pdf") && it.readBytes().contentEquals(pdf) } })
        // The condition never holds, so this call only waits out its limit of 1 before the second
        // tap.
        ChatScreens.waitFor(1) { false }
        tapped.performClick()
        // The second tap finds the file already in the cache and starts a chooser; the bytes the
        // provider serves must equal the PDF that was sent.
        assertArrayEquals(pdf, openedThroughFileProvider(started(chat), "application/pdf"))
    }

    @Test
    fun anAgentsVideoPlaysFromItsStart() {
        val chat = openLoadedChat()
        val root = chat.window.decorView
        console("conversations/${conversationId()}/media", JsonObject().apply {
            addProperty("content_type", "video")
            // The video file is 64 bytes counting up from 0, which is enough for the server to
            // store and serve it.
            add("file", file("doorstep.mp4", "video/mp4", ByteArray(64) { it.toByte() }))
            addProperty("caption", "Doorstep clip")
            add("video_attributes", JsonObject().apply { addProperty("duration", 8500) })
        })
        assertTrue(ChatScreens.waitFor { "Doorstep clip" in ChatScreens.visibleTexts(root) })
        // Tapping the bubble's root_container is what opens the player; the test then waits for a
        // VideoView to appear.
        chat.findViewById<View>(R.id.root_container).performClick()
        assertTrue(ChatScreens.waitFor { ChatScreens.views(root, VideoView::class.java).isNotEmpty() })
        val video = ChatScreens.views(root, VideoView::class.java).single()
        // Robolectric never prepares media itself, so the test calls the prepared listener by
        // hand, and the listener that the chat set then starts playback.
        shadowOf(video).onPreparedListener.onPrepared(null)
        assertTrue(video.isPlaying)
        // A position of 0 shows that playback began at the start rather than at a saved position.
        assertEquals(0, video.currentPosition)
    }

    @Test
    fun anEmailsReadMoreOpensTheWebViewAndItsAttachmentsTheShowcase() {
        val chat = openLoadedChat()
        val root = chat.window.decorView
        // One bold heading followed by twelve paragraphs makes the HTML long enough for the bubble
        // to cut it and show "read more".
        val html = "<p><b>Your refund</b></p>" + (1..12).joinToString("") { "<p>Step $it of the refund.</p>" }
        val report = "Order 42: refunded\n".toByteArray()
        console("conversations/${conversationId()}/media", JsonObject().apply {
            addProperty("content_type", "email")
            addProperty("html", html)
            add("files", JsonArray().apply {
                add(file("box.png", "image/png", png(30, 30)))
                add(file("unboxing.mp4", "video/mp4", ByteArray(64) { it.toByte() }))
                add(file("label.png", "image/png", png(20, 10)))
                add(file("report.txt", "text/plain", report))
            })
        })
        // The bubble is ready once the heading text shows together with the "+1" count over its
        // attachments.
        assertTrue(ChatScreens.waitFor { ChatScreens.visibleTexts(root).any { it.startsWith("Your refund") } && "+1" in ChatScreens.visibleTexts(root) })

        // "Read more" shows under the cut text and opens the whole message in the web view, as base64 HTML.
        assertTrue(ChatScreens.waitFor { chat.findViewById<View>(R.id.read_more_button).isShown })
        chat.findViewById<View>(R.id.read_more_button).performClick()
        val webIntent = started(chat)
        assertEquals(WebViewActivity::class.java.name, webIntent.component!!.className)
        // The web view screen receives the HTML unchanged in HTML_CONTENT and encodes it itself
        // when it loads the page.
        assertEquals(html, webIntent.getStringExtra("HTML_CONTENT"))
        val web = Robolectric.buildActivity(WebViewActivity::class.java, webIntent).setup().get()
        val loaded = shadowOf(web.webView).lastLoadData
        assertEquals("text/html" to "base64", loaded.mimeType to loaded.encoding)
        // The MIME decoder skips line breaks that an encoder may insert, so the decoded text must
        // match the original HTML exactly.
        assertEquals(html, String(Base64.getMimeDecoder().decode(loaded.data)))
        // A page address is loaded as it is.
        val page = "http://127.0.0.1:${server.httpPort}/help"
        // With only a "URL" extra, the screen loads that address instead of HTML data.
        val byUrl = Robolectric.buildActivity(WebViewActivity::class.java, Intent(chat, WebViewActivity::class.java).putExtra("URL", page)).setup().get()
        assertEquals(page, shadowOf(byUrl.webView).lastLoadedUrl)

        // "+1" over the third attachment opens all four in the media showcase.
        val plus = textView(root, "+1")
        // The "+1" label sits in the same parent as the third thumbnail, directly after it, so the
        // child just before the label is the thumbnail that gets tapped.
        val third = plus.parent as ViewGroup
        third.getChildAt(third.indexOfChild(plus) - 1).performClick()
        val showcaseIntent = started(chat)
        assertEquals(MediaShowcaseActivity::class.java.name, showcaseIntent.component!!.className)
        val showcase = Robolectric.buildActivity(MediaShowcaseActivity::class.java, showcaseIntent).setup().get()
        val rows = showcase.findViewById<RecyclerView>(R.id.rv)
        // The showcase lists every attachment, including the fourth one that was hidden behind
        // "+1", as a GenericAttachmentView row.
        assertTrue(ChatScreens.waitFor { ChatScreens.views(rows, GenericAttachmentView::class.java).size == 4 })
        // On failure, the message prints every visible text of the showcase.
        assertTrue(ChatScreens.visibleTexts(showcase.window.decorView).toString(), "4 Attachments" in ChatScreens.visibleTexts(showcase.window.decorView))

        // The video plays in the preview over the list.
        val video = ChatScreens.views(rows, GenericAttachmentView::class.java)[1]
        video.imageView!!.performClick()
        assertTrue(ChatScreens.waitFor { showcase.supportFragmentManager.fragments.any { it is VideoPreviewFragment } })

        // The document downloads, then opens through the FileProvider.
        val document = ChatScreens.views(rows, GenericAttachmentView::class.java)[3]
        document.performClick()
        assertTrue(ChatScreens.waitFor { cachedFiles(showcase).any { it.name.endsWith("report.txt") } })
        // As in the document test, the call only waits out a pause before the second tap opens the
        // cached file.
        ChatScreens.waitFor(1) { false }
        document.performClick()
        assertArrayEquals(report, openedThroughFileProvider(started(showcase), "text/plain"))
    }
}
