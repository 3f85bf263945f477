/*
 * The no-internet screen with the host's string and image: the device is offline (no active
 * network) and the server cannot be reached, so the support hub's listing fails without an HTTP code
 * and the hub shows the no-internet state with a try-again button.
 */
package com.zomato.chatsdk.example

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.zomato.chatsdk.R
import com.zomato.chatsdk.activities.ChatGenericListingActivity
import com.zomato.chatsdk.activities.ChatSDKDeepLinkRouter
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class HostOfflineTest {

    companion object {
        private var previousUrl: String? = null

        /** Points the app (created after this) at a port nothing listens on. */
        @BeforeClass
        @JvmStatic
        fun pointAtNothing() {
            previousUrl = System.getProperty("chat.server.url")
            val port = ServerSocket(0).use { it.localPort }
            System.setProperty("chat.server.url", "http://127.0.0.1:$port/")
        }

        @AfterClass
        @JvmStatic
        fun restoreUrl() {
            previousUrl?.let { System.setProperty("chat.server.url", it) } ?: System.clearProperty("chat.server.url")
        }
    }

    @Test
    fun offlineShowsTheNoInternetScreen() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("zchat://unified-support/supportHub?isOmniTicketing=true"))
        val router = Robolectric.buildActivity(ChatSDKDeepLinkRouter::class.java, link).setup().get()
        val hub = Robolectric.buildActivity(ChatGenericListingActivity::class.java, shadowOf(router).nextStartedActivity).setup().get()

        val ncv = hub.findViewById<View>(R.id.ncv)
        val text = hub.getString(R.string.chat_sdk_no_internet_retry_text)
        assertTrue("texts: " + ChatScreens.visibleTexts(hub.window.decorView), ChatScreens.waitFor { ncv.isShown && text in ChatScreens.visibleTexts(ncv) })
        assertTrue(hub.getString(R.string.chat_sdk_try_again) in ChatScreens.visibleTexts(ncv))
        val shown = ncv.findViewById<ImageView>(com.zomato.chatsdk.chatuikit.R.id.center_image).drawable
        assertEquals(R.drawable.no_internet_error_state, shadowOf(shown).createdFromResId)
    }
}
