/*
 * Sheets the server asks for: a text_input chat action, sent to the user's screen through the stand-in
 * server's console, opens the text-input sheet; its answer goes to the server as the user's message and the bot
 * goes on from it. An input_selection_sheet action opens the form sheet (text, date range and attachment fields):
 * empty required fields show their errors and send nothing; filled, the answers and the uploaded file go to the
 * address the server gave, the sheet goes away and the bot's receipt shows. A hidden status takes the sheet away
 * and the same message's sheet sent twice opens once.
 */
package com.zomato.chatsdk.example

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.zomato.chatsdk.R
import com.zomato.chatsdk.activities.ChatSDKMainActivity
import com.zomato.chatsdk.chatcorekit.network.response.ChatInputAttachmentData
import com.zomato.chatsdk.chatcorekit.network.response.UploadStatus
import com.zomato.chatsdk.chatsdk.ChatDynamicFormFragment
import com.zomato.chatsdk.stubserver.Conversation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Every test in this class first opens the chat with ChatScreens.openLoadedChat, so a conversation
 * of user "u1" exists before conversation() or the console actions are used.
 */
@LazyApplication(LazyApplication.LazyLoad.ON)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class FormSheetTest : ServerPerTest() {

    private fun texts(activity: Activity) = ChatScreens.visibleTexts(activity.window.decorView)

    /**
     * Reads under server.lock, as every read of server state in these tests does; single() throws
     * when "u1" has no conversation yet or has more than one.
     */
    private fun conversation(): Conversation = synchronized(server.lock) { server.conversations.ofUser("u1").single() }

    private fun sendActions(json: String) {
        // Actions are posted to the server's console under this conversation's id and reach the
        // open chat later, so callers poll for their effect with waitFor instead of checking right
        // away.
        ChatScreens.post(server, "console/conversations/${conversation().id}/actions", json)
    }

    @Test
    fun aTextInputActionOpensTheSheetWhoseAnswerReachesTheServer() {
        val chat = ChatScreens.openLoadedChat()
        sendActions("""{"actions": [{"type": "text_input", "content": {"labels": [{"text": "What is your order number?"}],
            "buttons": [{"button_data": {"text": "Cancel"}}, {"button_data": {"text": "Submit"}}]}}]}""")
        var sheet: DialogFragment? = null
        // The sheet is found by tag in the activity's fragment manager, and a non-null view is
        // required too: the fragment can be added before its view exists, and requireView on the
        // next line would then throw.
        assertTrue(ChatScreens.waitFor { (chat.supportFragmentManager.findFragmentByTag("TextInputBottomSheetFragment") as? DialogFragment)?.takeIf { it.view != null }?.also { sheet = it } != null })
        val root = sheet!!.requireView()
        // The visible texts are the failure message, so a failing run shows what the sheet held.
        assertTrue(ChatScreens.visibleTexts(root).toString(), ChatScreens.visibleTexts(root).containsAll(listOf("What is your order number?", "Cancel", "Submit")))
        val submit = ChatScreens.views(root, TextView::class.java).last { it.text.toString() == "Submit" }
        // Submit starts disabled; the checks right after setText expect it to turn on without any
        // wait once the field holds text.
        assertTrue(!submit.isEnabled)
        ChatScreens.views(root, EditText::class.java).single().setText("ORD-4711")
        assertTrue(submit.isEnabled)
        submit.performClick()

        // There are three waits in order: the sheet is gone, the server holds a user message
        // carrying the answer, and the chat shows that answer.
        assertTrue(ChatScreens.waitFor { chat.supportFragmentManager.findFragmentByTag("TextInputBottomSheetFragment") == null })
        assertTrue(ChatScreens.waitFor {
            synchronized(server.lock) { conversation().messages.any { it.sender.role == "user" && it.content.toString().contains("ORD-4711") } }
        })
        assertTrue(ChatScreens.waitFor { "ORD-4711" in texts(chat) })
    }

    /** A form sheet for the bot's greeting: a name, the dates of the stay and the receipt, all required. */
    private fun formSheet(status: String = "visible"): String {
        // The form is tied to the bot's first message through its internalId, sent as
        // associated_message_id; sending the same id again is what the repeat check in the last
        // test relies on.
        val greeting = synchronized(server.lock) { conversation().messages.first { it.sender.role == "bot" }.internalId }
        // status defaults to "visible", and "hidden" takes the sheet away. The bottom button posts
        // to the server's own actions/form-submit on its httpPort, with the conversation id in the
        // body.
        return """{"actions": [{"type": "input_selection_sheet", "content": {"status": "$status", "associated_message_id": "$greeting",
            "title": {"text": "Refund details"}, "bottom_text": {"text": "We use these only for your refund"},
            "form": {"forms": [{"form_id": "refund", "input_fields": [
              {"id": "name", "type": "text", "is_optional": false, "title": {"text": "Full name"},
               "mandatory_error_text": {"text": "Please add your name"}, "content": {"hint": {"text": "As booked"}, "max_text_length": 60, "min_lines": 1, "max_lines": 1}},
              {"id": "stay", "type": "date-range", "is_optional": false, "title": {"text": "Dates of stay"},
               "mandatory_error_text": {"text": "Please pick the dates"}, "content": {"button_data": {"text": "Pick dates"}}},
              {"id": "receipt", "type": "media", "is_optional": false, "title": {"text": "Receipt"},
               "mandatory_error_text": {"text": "Please attach the receipt"}, "content": {"max_upload_count": 1, "attachment_buttons": [
                 {"button": {"text": "Add PDF"}, "button_action": {"type": "attachment", "content": {"upload_method": "file", "allowed_media_types": ["application/pdf"]}}}]}}]}]},
            "bottom_button": {"button": {"text": "Send details"}, "button_action": {"type": "request", "content": {"request_type": "POST",
              "url": "http://127.0.0.1:${server.httpPort}/actions/form-submit", "body": {"conversation_id": "${conversation().id}"}}}}}}]}"""
    }

    /**
     * Form sheets live among the child fragments of the chat's main window fragment, not in the
     * activity's manager where the text-input sheet is found.
     */
    private fun formFragments(chat: ChatSDKMainActivity): List<ChatDynamicFormFragment> =
        chat.getChatMainWindowFragment()!!.childFragmentManager.fragments.filterIsInstance<ChatDynamicFormFragment>()

    private fun openForm(chat: ChatSDKMainActivity): ChatDynamicFormFragment {
        sendActions(formSheet())
        // singleOrNull holds only when exactly one form fragment exists, so a duplicate sheet
        // would fail this wait as well.
        assertTrue(ChatScreens.waitFor { formFragments(chat).singleOrNull()?.view?.isShown == true })
        val form = formFragments(chat).single()
        assertTrue(ChatScreens.waitFor { ChatScreens.visibleTexts(chat.window.decorView).containsAll(listOf("Refund details", "Full name", "Dates of stay", "Pick dates", "Receipt", "Add PDF", "Send details")) })
        return form
    }

    @Test
    fun aFormSheetIsFilledAndItsAnswersAndFileReachTheServerGivenAddress() {
        ChatScreens.forgetFileProviderRoots()
        val chat = ChatScreens.openLoadedChat()
        val form = openForm(chat)
        val root = form.requireView()
        ChatScreens.views(root, EditText::class.java).single().setText("Asha Rao")
        ChatScreens.clickText(root, "Pick dates")
        // The stay runs from three days back to one day back, both from ChatScreens.utcDay; the
        // next wait passes once the date button no longer shows "Pick dates".
        ChatScreens.pickDays(form.childFragmentManager, ChatScreens.utcDay(-3), ChatScreens.utcDay(-1))
        assertTrue(ChatScreens.waitFor { "Pick dates" !in ChatScreens.visibleTexts(root) })
        ChatScreens.clickText(root, "Add PDF")
        // Tapping "Add PDF" starts a document picker for result; the test answers that same intent
        // with RESULT_OK and a ClipData holding the receipt's content URI, as a picker would.
        val picker = shadowOf(chat).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        // The file's name, receipt.pdf, is what the bot's summary is checked for further down.
        val receipt = ChatScreens.cachedFile(chat, "receipt.pdf").apply { writeBytes(ByteArray(1500) { (it % 241).toByte() }) }
        val uri = ChatScreens.contentUri(chat, receipt)
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, Intent().apply { clipData = ClipData.newRawUri("", uri) })
        // A lambda is used so that each poll reads the field again as the upload moves on; orEmpty
        // covers the time before any file is selected.
        val files = { (form.viewModel!!.formHelper.findInputField("receipt")!!.content as ChatInputAttachmentData).selectedFiles.orEmpty() }
        assertTrue("receipt upload: " + files().map { it.status }, ChatScreens.waitFor { files().singleOrNull()?.status == UploadStatus.COMPLETED })
        ChatScreens.clickText(root, "Send details")

        // Sending removes the form fragment and also hides the chat_form container.
        assertTrue(ChatScreens.waitFor { formFragments(chat).isEmpty() && !chat.findViewById<View>(R.id.chat_form).isShown })
        assertTrue(ChatScreens.waitFor { synchronized(server.lock) { conversation().formAnswers.isNotEmpty() } })
        // single() expects exactly one stored submission for the conversation.
        val answers = synchronized(server.lock) { conversation().formAnswers.values.single().toString() }
        assertTrue(answers, listOf("Asha Rao", "\"date-range\"", "\"media\"").all { it in answers })
        val said = synchronized(server.lock) { conversation().messages.last { it.sender.role == "bot" }.content.toString() }
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        // Both days are formatted as yyyy-MM-dd, so the bot's text must hold "Dates of stay: <day
        // -3> to <day -1>" alongside the name and the file name.
        assertTrue(said, listOf("Full name: Asha Rao", "Dates of stay: ${day.format(ChatScreens.utcDay(-3))} to ${day.format(ChatScreens.utcDay(-1))}", "Receipt: receipt.pdf").all { it in said })
        assertTrue(ChatScreens.waitFor { texts(chat).any { it.startsWith("Thanks, we received your details.") } })
    }

    @Test
    fun requiredFieldsLeftEmptyShowTheirErrorsAndSendNothingAndAHiddenStatusOrARepeatOpensNoSecondSheet() {
        val chat = ChatScreens.openLoadedChat()
        val form = openForm(chat)
        ChatScreens.clickText(form.requireView(), "Send details")
        assertTrue(ChatScreens.waitFor { texts(chat).containsAll(listOf("Please add your name", "Please pick the dates", "Please attach the receipt")) })
        // The predicate never holds, so waitFor uses up its whole short wait; this gives a stray
        // submission time to reach the server before the check below.
        ChatScreens.waitFor(1) { false }
        assertTrue(synchronized(server.lock) { conversation().formAnswers.isEmpty() && conversation().messages.none { "received your details" in it.content.toString() } })
        assertTrue(chat.findViewById<View>(R.id.chat_form).isShown)

        // The same message's sheet again: still the one form, its errors kept.
        sendActions(formSheet())
        ChatScreens.waitFor(1) { false }
        // The list must hold the same fragment instance, so repeating the action for the same
        // message reuses the open form and keeps its errors.
        assertEquals(listOf(form), formFragments(chat))
        sendActions(formSheet(status = "hidden"))
        // The hidden status hides the form container, and the error texts go with it.
        assertTrue(ChatScreens.waitFor { !chat.findViewById<View>(R.id.chat_form).isShown })
        assertFalse("Please add your name" in texts(chat))
    }
}
