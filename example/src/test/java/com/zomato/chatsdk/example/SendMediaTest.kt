/*
 * The media jobs (with the chunked upload), from the input box's paper clip to the
 * bubble: a gallery picture (the picker asked with the count and video length limits) previewed
 * with a caption, uploaded in parts and completed at the stand-in server, shown once, sent, with its
 * image; a photo taken with the camera (its screen hands the capture to the device's camera app,
 * which the test plays) previewed with a caption and sent, as a JPEG, in its bubble; a picked PDF
 * sent with its name and size while one over the size limit is left out; a
 * voice note recorded (the test is the microphone and the decoder), sent with its length and
 * played in its bubble; the attachment options bound again show each option once, and the audio
 * shortcut beside the input opens the recorder.
 */
package com.zomato.chatsdk.example

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.zomato.android.zmediakit.mediapicker.view.V2SelectMediaActivity
import com.zomato.android.zmediakit.photos.photos.view.CameraActivity
import com.zomato.chatsdk.activities.AudioInputBottomSheetChatSDKFragment
import com.zomato.chatsdk.activities.fragments.ImagePreviewFragment
import com.zomato.chatsdk.chatsdk.ChatSdkSettings
import com.zomato.chatsdk.chatuikit.chatwindow.ChatWindow
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.chatuikit.helpers.DeliveryStatus
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.molecules.data.AttachmentIcon
import com.zomato.chatsdk.chatuikit.molecules.data.AttachmentIconData
import com.zomato.chatsdk.chatuikit.snippets.AttachmentContainer
import com.zomato.chatsdk.chatuikit.snippets.AudioBubble
import com.zomato.chatsdk.chatuikit.snippets.ChatInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.DocBubble
import com.zomato.chatsdk.chatuikit.snippets.ImageBubble
import com.zomato.chatsdk.stubserver.Message
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.data.IconData
import java.io.File
import java.io.RandomAccessFile
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class SendMediaTest : ServerPerClass() {

    private fun openLoadedChat(): FragmentActivity {
        val chat = ChatScreens.openChat() as FragmentActivity
        val root = chat.window.decorView
        assertTrue(ChatScreens.waitFor { ChatScreens.visibleTexts(root).any { it.startsWith("Hi Asha") } && ChatScreens.views(root, ChatInputSnippet::class.java).isNotEmpty() })
        return chat
    }

    /** Opens the attachment options from the input box's paper clip and taps the one labelled [label]. */
    private fun attach(chat: FragmentActivity, label: String) {
        val root = chat.window.decorView
        ChatScreens.views(ChatScreens.views(root, ChatInputSnippet::class.java).single(), ZIconFontTextView::class.java).first().performClick()
        assertTrue(ChatScreens.waitFor { label in ChatScreens.visibleTexts(root) })
        ChatScreens.clickText(root, label)
    }

    private fun userMessages() = server!!.conversations.ofUser("u1").flatMap { it.messages }.filter { it.sender.role == "user" }

    private fun storedFile(message: Message) = server!!.uploads.stored(message.content.get("file_id").asString)!!

    /** The user's image messages with [caption]: the two image tests share the class's server and its chat. */
    private fun imageMessages(caption: String) = userMessages().filter { m ->
        m.contentType == "image" && m.content.get("caption")?.takeIf { it.isJsonPrimitive }?.asString == caption
    }

    private fun imageBubbles(root: View, caption: String) = ChatScreens.views(root, ImageBubble::class.java).filter { caption in ChatScreens.visibleTexts(it) }

    /** What the chat list holds (type: message id/status), for the failure messages. */
    private fun chatItems(root: View) = ChatScreens.views(root, ChatWindow::class.java).flatMap { window ->
        window.universalAdapter?.items.orEmpty().map { item -> item.javaClass.simpleName + ((item as? BaseBubbleData)?.let { ": ${it.messageId}/${it.deliveryStatus}" } ?: "") }
    }

    private fun isSent(bubble: BaseBubbleData?) = bubble?.deliveryStatus.let { it != null && it != DeliveryStatus.SENDING && it != DeliveryStatus.FAILED }

    @Test
    fun theAttachmentOptionsShowEachOptionOnceWhenBoundAgain() {
        val chat = openLoadedChat()
        val root = chat.window.decorView
        ChatScreens.views(ChatScreens.views(root, ChatInputSnippet::class.java).single(), ZIconFontTextView::class.java).first().performClick()
        assertTrue(ChatScreens.waitFor { "Gallery" in ChatScreens.visibleTexts(root) })
        val options = ChatScreens.views(root, AttachmentContainer::class.java).single()
        val shown = ChatScreens.visibleTexts(options)
        // A recycled row is bound again with its data.
        ChatScreens.views(options, RecyclerView::class.java).single().adapter!!.notifyDataSetChanged()
        ChatScreens.assertWaitFor({ ChatScreens.visibleTexts(options) }) { ChatScreens.visibleTexts(options) == shown }
    }

    @Test
    fun theAudioShortcutBesideTheInputOpensTheRecorder() {
        val chat = openLoadedChat()
        val input = ChatScreens.views(chat.window.decorView, ChatInputSnippet::class.java).single()
        // The stand-in server's config names no shortcut: the one it could name is put beside the input.
        val before = ChatScreens.views(input, ZIconFontTextView::class.java)
        input.addPreviewIconList(listOf(AttachmentIconData(AttachmentIcon.AUDIO, IconData("1F3A4"), null)))
        ChatScreens.views(input, ZIconFontTextView::class.java).single { it !in before }.performClick()
        assertTrue(ChatScreens.waitFor { chat.supportFragmentManager.fragments.any { it is AudioInputBottomSheetChatSDKFragment } })
    }

    @Test
    fun aGalleryPictureIsPreviewedUploadedInPartsAndShownInItsBubble() {
        ChatScreens.forgetFileProviderRoots()
        val chat = openLoadedChat()
        val chunkSize = ChatSdkSettings.fileUploadChunkSize
        ChatSdkSettings.fileUploadChunkSize = 16
        try {
            attach(chat, "Gallery")
            val picker = shadowOf(chat).nextStartedActivityForResult
            assertEquals(V2SelectMediaActivity::class.java.name, picker.intent.component?.className)
            assertEquals(listOf(5, 1, 60), listOf("maximum_media_select_limit", "min_video_seconds_allowed", "max_video_seconds_allowed").map { picker.intent.getIntExtra(it, -1) })
            // The picker hands on the content URI that the system's document picker gives it.
            val picture = ChatScreens.cachedFile(chat, "parcel.jpg").apply {
                outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
            }
            val pickerScreen = Robolectric.buildActivity(V2SelectMediaActivity::class.java, picker.intent).setup().get()
            val documents = shadowOf(pickerScreen).nextStartedActivityForResult
            shadowOf(pickerScreen).receiveResult(documents.intent, Activity.RESULT_OK,
                Intent().setData(ChatScreens.contentUri(chat, picture)))
            shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(pickerScreen).resultIntent)
            assertTrue(ChatScreens.waitFor { chat.supportFragmentManager.fragments.any { it is ImagePreviewFragment } })
            val preview = chat.supportFragmentManager.fragments.first { it is ImagePreviewFragment }.requireView()
            ChatScreens.views(preview, EditText::class.java).single().setText("My parcel")
            ChatScreens.views(preview, ImageButton::class.java).last().performClick()

            assertTrue("The chat list: " + chatItems(chat.window.decorView), ChatScreens.waitFor { imageMessages("My parcel").isNotEmpty() })
            val message = imageMessages("My parcel").single()
            val file = storedFile(message)
            assertTrue(file.parts > 1 && file.parts == (file.bytes.size + 15) / 16)
            assertEquals(40 to 30, message.content.get("width").asInt to message.content.get("height").asInt)
            val root = chat.window.decorView
            val sent = ChatScreens.waitFor { imageBubbles(root, "My parcel").singleOrNull()?.let { isSent(it.bubbleData) } == true }
            assertTrue("The chat list: " + chatItems(root), sent)
            val bubble = imageBubbles(root, "My parcel").single()
            assertTrue(bubble.chatImage.isShown && (bubble.chatImage.drawable as? BitmapDrawable)?.bitmap != null)
        } finally {
            ChatSdkSettings.fileUploadChunkSize = chunkSize
        }
    }

    @Test
    fun aPhotoTakenWithTheCameraIsPreviewedAndSentInItsBubble() {
        val chat = openLoadedChat()
        shadowOf(chat.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        attach(chat, "Camera")
        val cameraStart = shadowOf(chat).nextStartedActivityForResult
        assertEquals(CameraActivity::class.java.name, cameraStart.intent.component?.className)
        // The camera screen hands the capture to the device's camera app; the test is that app.
        val camera = Robolectric.buildActivity(CameraActivity::class.java, cameraStart.intent).setup().get()
        val capture = shadowOf(camera).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK,
            Intent().putExtra("data", Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888)))
        assertTrue(camera.isFinishing && shadowOf(camera).resultCode == Activity.RESULT_OK)
        assertTrue(File(shadowOf(camera).resultIntent.getStringArrayListExtra("image_paths")!!.single()).length() > 0)
        shadowOf(chat).receiveResult(cameraStart.intent, Activity.RESULT_OK, shadowOf(camera).resultIntent)

        assertTrue(ChatScreens.waitFor { chat.supportFragmentManager.fragments.any { it is ImagePreviewFragment } })
        val preview = chat.supportFragmentManager.fragments.first { it is ImagePreviewFragment }.requireView()
        ChatScreens.views(preview, EditText::class.java).single().setText("Just taken")
        ChatScreens.views(preview, ImageButton::class.java).last().performClick()

        assertTrue(ChatScreens.waitFor { imageMessages("Just taken").isNotEmpty() })
        val message = imageMessages("Just taken").single()
        // The SDK sends the photo compressed again as a JPEG.
        assertTrue(storedFile(message).bytes.let { it.size > 2 && it[0] == 0xFF.toByte() && it[1] == 0xD8.toByte() })
        val root = chat.window.decorView
        assertTrue(ChatScreens.waitFor { imageBubbles(root, "Just taken").singleOrNull()?.let { isSent(it.bubbleData) } == true })
        assertTrue((imageBubbles(root, "Just taken").single().chatImage.drawable as? BitmapDrawable)?.bitmap != null)
    }

    @Test
    fun aPickedDocumentIsSentWithItsNameAndSizeAndOneOverTheSizeLimitIsLeftOut() {
        ChatScreens.forgetFileProviderRoots()
        val chat = openLoadedChat()
        attach(chat, "PDF")
        val picker = shadowOf(chat).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        assertEquals(listOf("application/pdf"), picker.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)?.toList())
        val invoice = ChatScreens.cachedFile(chat, "invoice.pdf").apply { writeBytes(ByteArray(2048) { (it % 251).toByte() }) }
        val scan = ChatScreens.cachedFile(chat, "scan.pdf").apply { RandomAccessFile(this, "rw").use { it.setLength(ChatSdkSettings.maxAttachmentSizeBytes + 1) } }
        val uris = listOf(invoice, scan).map { ChatScreens.contentUri(chat, it) }
        val picked = Intent().apply { clipData = ClipData.newRawUri("", uris[0]).apply { addItem(ClipData.Item(uris[1])) } }
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, picked)

        assertTrue(ChatScreens.waitFor { userMessages().any { it.contentType == "document" } })
        val message = userMessages().single { it.contentType == "document" }
        assertEquals("invoice.pdf", message.content.getAsJsonObject("document_attributes").get("display_file_name").asString)
        assertTrue(storedFile(message).bytes.contentEquals(invoice.readBytes()))
        val root = chat.window.decorView
        assertTrue(ChatScreens.waitFor { ChatScreens.views(root, DocBubble::class.java).map { ChatScreens.visibleTexts(it).take(2) } == listOf(listOf("invoice.pdf", "2 kB")) })
        assertFalse(ChatScreens.visibleTexts(root).any { "scan" in it })
    }

    @Test
    fun aRecordedVoiceNoteIsSentWithItsLengthAndPlaysInItsBubble() {
        // The device's audio decoder: every clip reads as 3 s long.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        val chat = openLoadedChat()
        shadowOf(chat.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        attach(chat, "Audio")
        assertTrue(ChatScreens.waitFor { chat.supportFragmentManager.fragments.any { it is AudioInputBottomSheetChatSDKFragment } })
        val sheet = chat.supportFragmentManager.fragments.first { it is AudioInputBottomSheetChatSDKFragment } as AudioInputBottomSheetChatSDKFragment
        val mic = sheet.recordLayout!!
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        // The microphone: what it hears lands in the recorder's output file.
        val heard = ByteArray(3000) { (it % 97).toByte() }
        sheet.viewModel!!.repository.outputFile.writeBytes(heard)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        assertTrue(ChatScreens.waitFor { sheet.submitButton?.isShown == true })
        sheet.submitButton!!.performClick()

        assertTrue(ChatScreens.waitFor { userMessages().any { it.contentType == "audio" } })
        val message = userMessages().single { it.contentType == "audio" }
        assertEquals(3000, message.content.getAsJsonObject("audio_attributes").get("duration").asInt)
        assertTrue(storedFile(message).bytes.contentEquals(heard))
        val root = chat.window.decorView
        assertTrue(ChatScreens.waitFor { ChatScreens.views(root, AudioBubble::class.java).singleOrNull()?.let { isSent(it.bubbleData) } == true })
        // A later status change binds the bubble again and resets its player: the play button is looked up and
        // tapped again until it shows pause.
        val playGlyph = ChatUiKit.getString(com.zomato.chatsdk.chatuikit.R.string.icon_font_play)
        val pauseGlyph = ChatUiKit.getString(com.zomato.chatsdk.chatuikit.R.string.icon_font_mer_pause)
        val playing = ChatScreens.waitFor {
            val button = ChatScreens.views(ChatScreens.views(root, AudioBubble::class.java).single(), ZIconFontTextView::class.java)
                .firstOrNull { it.isShown && it.text.toString() in listOf(playGlyph, pauseGlyph) }
            if (button?.text.toString() == playGlyph) button?.performClick()
            button?.text.toString() == pauseGlyph
        }
        assertTrue("The chat list: " + chatItems(root), playing)
    }
}
