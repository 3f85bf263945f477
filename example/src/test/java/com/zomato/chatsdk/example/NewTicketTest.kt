/*
 * The raise-a-ticket job: the host opens the new-ticket screen with the SDK's intent builder, the
 * form comes from the stand-in server, the user fills its text fields, picks a date range and a priority and
 * attaches two files, and the submit raises the ticket with them at the server and opens the chat of the new
 * conversation. Also the rules it rests on: a required field left empty stops the submit, and the date range
 * picker's bounds.
 */
package com.zomato.chatsdk.example

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.zomato.chatsdk.R
import com.zomato.chatsdk.activities.ChatSDKMainActivity
import com.zomato.chatsdk.activities.NewTicketActivity
import com.zomato.chatsdk.activities.NewTicketActivity.Companion.createNewTicketIntent
import com.zomato.chatsdk.chatcorekit.network.response.ChatInputDateRangePickerData
import com.zomato.chatsdk.chatcorekit.network.response.DateRangePair
import com.zomato.chatsdk.chatsdk.DateRangeValidator
import com.zomato.chatsdk.utils.helpers.showTimePicker
import java.text.SimpleDateFormat
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The tests compare ticket counts taken before and after instead of assuming an empty server,
 * because they run against the server that ServerPerClass provides.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class NewTicketTest : ServerPerClass() {

    companion object {
        /** The SDK's own reading and writing of yyyy-MM-dd dates (the device's time zone). */
        private val day = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
    }

    private fun openForm(): NewTicketActivity {
        // The intent comes from the SDK's own builder, as a host would build it, with an order_id
        // entry in the map it passes.
        val intent = RuntimeEnvironment.getApplication().createNewTicketIntent(hashMapOf("order_id" to "o42"), "example", null)
        val activity = Robolectric.buildActivity(NewTicketActivity::class.java, intent).setup().get()
        val root = activity.window.decorView
        // The form arrives from the server after setup, so the test waits for the three labels
        // before it touches any field.
        val loaded = ChatScreens.waitFor { ChatScreens.visibleTexts(root).containsAll(listOf("Subject", "What happened?", "Pick dates")) }
        assertTrue("texts: " + ChatScreens.visibleTexts(root), loaded)
        return activity
    }

    @Test
    fun raisesTheTicketAndOpensItsChat() {
        // Roots are cleared before contentUri creates the attachment URIs.
        ChatScreens.forgetFileProviderRoots()
        val activity = openForm()
        val root = activity.window.decorView
        // Inputs come in layout order: index 0 is the subject and index 1 is the description.
        val inputs = ChatScreens.views(root, EditText::class.java)
        inputs[0].setText("Order arrived cold")
        inputs[1].setText("The food was cold when it came")
        activity.findViewById<View>(R.id.picker_button).performClick()
        // Picks a range from two days ago to today, using ChatScreens' UTC day values.
        ChatScreens.pickDays(activity.supportFragmentManager, ChatScreens.utcDay(-2), ChatScreens.utcDay(0))
        // The button's "Pick dates" label disappears once a range has been chosen.
        assertTrue(ChatScreens.waitFor { "Pick dates" !in ChatScreens.visibleTexts(root) })
        ChatScreens.clickText(root, "Urgent")
        ChatScreens.clickText(root, "Add files")
        // "Add files" starts a file picker; its intent is kept so that the result can be delivered
        // to it.
        val picker = shadowOf(activity).nextStartedActivity
        // Writes two cache files of 1500 and 2500 bytes and turns each one into a content URI.
        val uris = listOf(1500, 2500).map { size ->
            ChatScreens.contentUri(activity, ChatScreens.cachedFile(activity, "receipt$size.pdf").apply { writeBytes(ByteArray(size) { (it % 241).toByte() }) })
        }
        // Both URIs come back in one ClipData, the way a picker returns several files at once.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().apply { clipData = ClipData.newRawUri("", uris[0]).apply { addItem(ClipData.Item(uris[1])) } })

        // footer_right_bottom is the submit button of the form.
        activity.findViewById<View>(R.id.footer_right_bottom).performClick()
        var opened: Intent? = null
        assertTrue(ChatScreens.waitFor { shadowOf(activity).nextStartedActivity?.also { opened = it } != null })
        assertEquals(ChatSDKMainActivity::class.java.name, opened?.component?.className)
        // single() fails unless exactly one of u1's conversations carries a ticketId.
        val conversation = server!!.conversations.ofUser("u1").single { it.ticketId != null }
        assertEquals(conversation.id, opened?.getStringExtra("EXTRA_CONVERSATION_ID"))
        val sent = conversation.messages.first { it.sender.role == "user" }.content.toString()
        // The first user message holds the subject, the range written as yyyy-MM-dd "to"
        // yyyy-MM-dd, and the priority in lower case.
        assertTrue(sent, "Order arrived cold" in sent && "${day.format(ChatScreens.utcDay(-2))} to ${day.format(ChatScreens.utcDay(0))}" in sent && "Priority: urgent" in sent)
        val files = conversation.messages.filter { it.sender.role == "user" && it.contentType == "document" }
        // Each document message's file_id leads to a stored upload. The sizes are sorted because
        // the order of the uploads is not checked.
        assertEquals(listOf(1500, 2500), files.map { server!!.uploads.stored(it.content.get("file_id").asString)!!.bytes.size }.sorted())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aRequiredFieldLeftEmptyShowsItsErrorAndRaisesNothing() {
        // The count taken before the form opens is compared with the count taken after the submit.
        val tickets = server!!.conversations.ofUser("u1").count { it.ticketId != null }
        val activity = openForm()
        val root = activity.window.decorView
        // Only the description is filled, which leaves the subject empty.
        ChatScreens.views(root, EditText::class.java)[1].setText("The food was cold when it came")
        activity.findViewById<View>(R.id.footer_right_bottom).performClick()
        assertTrue(ChatScreens.waitFor { "Please add a subject" in ChatScreens.visibleTexts(root) })
        // An error is shown only for the field that is actually empty.
        assertFalse("Please describe the issue" in ChatScreens.visibleTexts(root))
        // No activity was started and no ticket was raised.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(tickets, server!!.conversations.ofUser("u1").count { it.ticketId != null })
    }

    @Test
    fun theDateRangePickerTakesTheServersBoundsElseFiveDaysEitherSideAndAPickedRangeMustBeInOrder() {
        // Both bounds are inclusive: 100 and 200 pass, while 99 and 201 fail.
        val validator = DateRangeValidator(100, 200)
        assertEquals(listOf(false, true, true, true, false), listOf(99L, 100L, 150L, 200L, 201L).map(validator::isValid))

        // An activity to host the picker fragment in.
        val host = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        val bounded = ChatInputDateRangePickerData(maxStartDate = "2026-01-10", maxEndDate = "2026-01-20")
        // Opens one picker with the server's bounds and one with null data, keeping the date
        // validator of each.
        val constraints = listOf(bounded, null).map { data -> openPicker(host, data).dateValidator }
        // The server's start and end dates are accepted, and the day before the start and the day
        // after the end are rejected.
        assertEquals(listOf(false, true, true, false), listOf("2026-01-09", "2026-01-10", "2026-01-20", "2026-01-21").map { constraints[0].isValid(day.parse(it)!!.time) })
        // Without data, dates four days away from today pass and dates six days away fail.
        assertEquals(listOf(false, true, true, false), listOf(-6, -4, 4, 6).map { constraints[1].isValid(ChatScreens.utcDay(it)) })

        val picked = ChatInputDateRangePickerData()
        // A new range is empty and not valid.
        assertTrue(picked.isEmpty() && !picked.isValid())
        // A start after its end is not valid.
        picked.selectedPair = DateRangePair(200L, 100L)
        assertFalse(picked.isValid())
        // A range whose start equals its end is filled and valid.
        picked.selectedPair = DateRangePair(100L, 100L)
        assertTrue(!picked.isEmpty() && picked.isValid())
    }

    private fun openPicker(host: FragmentActivity, data: ChatInputDateRangePickerData?): CalendarConstraints {
        // showTimePicker only adds the picker fragment; idling the main looper runs the pending
        // transaction so that the picker becomes findable.
        host.supportFragmentManager.showTimePicker(null, data) {}
        shadowOf(Looper.getMainLooper()).idle()
        val picker = host.supportFragmentManager.fragments.last { it is MaterialDatePicker<*> }
        // The constraints are read back from the picker's arguments under MaterialDatePicker's own
        // key.
        return picker.requireArguments().getParcelable<CalendarConstraints>("CALENDAR_CONSTRAINTS_KEY")!!
    }
}
