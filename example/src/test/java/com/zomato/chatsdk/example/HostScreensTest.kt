/*
 * The error screens with the host's strings and images, on the support hub screen (opened by its
 * deep link) while the stand-in server is made to fail its listing (its console/fail switch): a server
 * error shows "something went wrong" with a try-again button; once the retries the settings allow are used
 * up, a 5xx shows the downtime screen with its header, any other error the retries-exceeded screen; a 403
 * shows the forbidden screen. On a French device in night mode the screen still takes the host's language
 * and the host's dark mode answer (off).
 */
package com.zomato.chatsdk.example

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.zomato.chatsdk.R
import com.zomato.chatsdk.activities.ChatGenericListingActivity
import com.zomato.chatsdk.activities.ChatSDKDeepLinkRouter
import com.zomato.chatsdk.chatsdk.ChatSdkSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import androidx.appcompat.app.AppCompatDelegate
import com.zomato.chatsdk.chatsdk.DarkModeChecker
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class HostScreensTest : ServerPerClass() {

    /** Makes the server's support hub listing answer [status] (0: answer again). */
    private fun failListing(status: Int) {
        ChatScreens.post(server!!, "console/fail", """{"endpoint": "support-hub", "status": $status}""")
    }

    @After
    fun answerAgain() = failListing(0)

    private fun openHub(): Activity {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("zchat://unified-support/supportHub?isOmniTicketing=true"))
        val router = Robolectric.buildActivity(ChatSDKDeepLinkRouter::class.java, link).setup().get()
        return Robolectric.buildActivity(ChatGenericListingActivity::class.java, shadowOf(router).nextStartedActivity).setup().get()
    }

    /** Waits until the error screen shows the host's [message] and [image]. */
    private fun assertErrorScreen(activity: Activity, message: Int, image: Int) {
        val ncv = activity.findViewById<View>(R.id.ncv)
        val text = activity.getString(message)
        assertTrue("texts: " + ChatScreens.visibleTexts(ncv), ChatScreens.waitFor { ncv.isShown && text in ChatScreens.visibleTexts(ncv) })
        val shown = ncv.findViewById<ImageView>(com.zomato.chatsdk.chatuikit.R.id.center_image).drawable
        assertEquals(image, shadowOf(shown).createdFromResId)
    }

    /** Taps the error screen's try-again button [times] times, each time waiting for the next error. */
    private fun tryAgain(activity: Activity, times: Int, message: Int) {
        val ncv = activity.findViewById<View>(R.id.ncv)
        repeat(times) {
            ncv.findViewById<View>(com.zomato.chatsdk.chatuikit.R.id.center_button).performClick()
            assertTrue(ChatScreens.waitFor { ncv.isShown && activity.getString(message) in ChatScreens.visibleTexts(ncv) })
        }
    }

    @Test
    fun aServerErrorOffersRetriesThenTheDowntimeScreen() {
        failListing(503)
        val hub = openHub()
        assertErrorScreen(hub, R.string.chat_sdk_retry_text, R.drawable.no_internet_error_state)
        assertTrue(hub.getString(R.string.chat_sdk_try_again) in ChatScreens.visibleTexts(hub.findViewById(R.id.ncv)))

        tryAgain(hub, ChatSdkSettings.retryScreenRetriesCount - 1, R.string.chat_sdk_retry_text)
        hub.findViewById<View>(com.zomato.chatsdk.chatuikit.R.id.center_button).performClick()
        assertErrorScreen(hub, R.string.chat_sdk_os_downtime_error, R.drawable.no_internet_error_state)
        val texts = ChatScreens.visibleTexts(hub.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf(hub.getString(R.string.chat_sdk_os_downtime_header_title), hub.getString(R.string.chat_sdk_os_downtime))))
    }

    @Test
    fun anotherErrorEndsInTheRetriesExceededScreen() {
        failListing(404)
        val hub = openHub()
        assertErrorScreen(hub, R.string.chat_sdk_retry_text, R.drawable.no_internet_error_state)
        tryAgain(hub, ChatSdkSettings.retryScreenRetriesCount - 1, R.string.chat_sdk_retry_text)
        hub.findViewById<View>(com.zomato.chatsdk.chatuikit.R.id.center_button).performClick()
        assertErrorScreen(hub, R.string.chat_sdk_retry_exceeded_text, R.drawable.ncv_something_went_wrong)
        assertFalse(hub.findViewById<View>(com.zomato.chatsdk.chatuikit.R.id.center_button).isShown)
    }

    @Test
    fun forbiddenShowsItsScreen() {
        failListing(403)
        assertErrorScreen(openHub(), R.string.chat_sdk_forbidden_page_text, R.drawable.ncv_something_went_wrong)
    }

    @Test
    @Config(qualifiers = "fr-h1200dp-night")
    fun theScreenTakesTheHostsLanguageAndDarkMode() {
        val hub = openHub()
        assertEquals("en", hub.resources.configuration.locales[0].language)
        assertFalse(DarkModeChecker.isDarkModeActive())
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }
}
