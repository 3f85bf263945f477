/*
 * The share-a-location job: with location permission granted and the device's location known
 * (Android's location service, which the Play services stand-in reads), choosing location in the chat
 * opens the share-location screen at the device's location with the pin and the caption sheet; send
 * gets the map image of the spot from the stand-in server, returns it to the chat with result 11, and
 * the chat sends the location message with its caption to the server.
 */
package com.zomato.chatsdk.example

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import com.zomato.chatsdk.R
import com.zomato.chatsdk.activities.ChatSDKMainActivity
import com.zomato.chatsdk.activities.ChatSdkShareLocationActivity
import com.zomato.chatsdk.chatuikit.molecules.data.AttachmentIcon
import com.zomato.chatsdk.repositories.data.SendLocationData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class ShareLocationTest : ServerPerClass() {

    /** The device is at [latitude], [longitude] (its GPS provider's last fix). */
    private fun deviceAt(latitude: Double, longitude: Double) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
        })
    }

    private fun openLoadedChat(): ChatSDKMainActivity {
        val chat = ChatScreens.openChat() as ChatSDKMainActivity
        val root = chat.window.decorView
        assertTrue("texts: " + ChatScreens.visibleTexts(root), ChatScreens.waitFor { ChatScreens.visibleTexts(root).any { it.startsWith("Hi Asha") } })
        return chat
    }

    @Test
    fun sharesTheDevicesLocationWithACaption() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        deviceAt(12.9716, 77.5946)
        val chat = openLoadedChat()

        // The attachment sheet's location choice opens the share-location screen for the chat's conversation.
        chat.onIconSelected(AttachmentIcon.LOCATION, "", null)
        var request: Intent? = null
        assertTrue(ChatScreens.waitFor { shadowOf(chat).nextStartedActivityForResult?.intent?.also { request = it } != null })
        val conversation = server!!.conversations.ofUser("u1").last()
        assertEquals(conversation.id, request!!.getStringExtra("EXTRA_CONVERSATION_ID"))

        // The first fix centres the map there and reveals the pin and the caption sheet.
        val share = Robolectric.buildActivity(ChatSdkShareLocationActivity::class.java, request).setup().get()
        assertTrue(ChatScreens.waitFor { share.findViewById<View>(R.id.pinMapPin).isShown && share.findViewById<View>(R.id.send_location_button_container).isShown })
        val centre = share.map!!.cameraPosition.target
        assertEquals(12.9716, centre.latitude, 1e-6)
        assertEquals(77.5946, centre.longitude, 1e-6)
        share.findViewById<EditText>(R.id.bottom_sheet_edittext).setText("Gate 2, blue door")
        share.findViewById<View>(R.id.send_location_button).performClick()

        // The server's map image of the spot comes back to the chat with result 11.
        assertTrue(ChatScreens.waitFor { share.isFinishing })
        assertEquals(11, shadowOf(share).resultCode)
        val result = shadowOf(share).resultIntent
        val location = result.getSerializableExtra("DATA") as SendLocationData
        assertTrue(location.locationImage, location.locationImage.contains("location/map.png?latitude=12.9716&longitude=77.5946"))
        assertEquals("Gate 2, blue door", result.getStringExtra("INITIAL_INPUT_TEXT"))

        // The chat sends the location message with its caption to the server.
        shadowOf(chat).receiveResult(request, 11, result)
        assertTrue(ChatScreens.waitFor { synchronized(server!!.lock) { conversation.messages.any { it.contentType == "location" } } })
        val sent = synchronized(server!!.lock) { conversation.messages.last { it.contentType == "location" }.content }
        assertEquals("Gate 2, blue door", sent.get("content").asString)
        assertEquals(12.9716, sent.get("latitude").asDouble, 1e-6)
        assertEquals(77.5946, sent.get("longitude").asDouble, 1e-6)
        println("CHAT " + ChatScreens.visibleTexts(chat.window.decorView))
    }
}
