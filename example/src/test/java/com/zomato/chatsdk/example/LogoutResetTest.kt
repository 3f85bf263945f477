/*
 * Reset on logout: when the user logs out the host calls ChatSdk.resetChatSdk(), which
 * drops the user's tokens (also the stored ones, so a restarted app has none) and disconnects and
 * drops the MQTT client; the next chat opened signs in again and connects a new client.
 */
package com.zomato.chatsdk.example

import com.zomato.chatsdk.activities.ChatSDKMainActivity
import com.zomato.chatsdk.chatcorekit.mqtt.MqttClientProvider
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.mqtt.ZMqttClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class LogoutResetTest : ServerPerClass() {

    /** Opens the chat and waits until it has loaded with a connected MQTT client; gives the token and client. */
    private fun openChat(): Triple<ActivityController<ChatSDKMainActivity>, String, ZMqttClient> {
        val chat = Robolectric.buildActivity(ChatSDKMainActivity::class.java, ExampleActivity.chatIntent(RuntimeEnvironment.getApplication())).setup()
        val root = chat.get().window.decorView
        assertTrue(ChatScreens.waitFor {
            ChatScreens.visibleTexts(root).any { it.startsWith("Hi Asha") } && MqttClientProvider.client?.isConnected() == true
        })
        return Triple(chat, ChatCoreResourceUtils.getAccessToken(), MqttClientProvider.client!!)
    }

    @Test
    fun logoutDropsTheTokensAndTheMqttClientAndTheNextOpenStartsOver() {
        ChatCoreResourceUtils.setPayloadToken(null) // an earlier class's, unknown to this server
        val (chat, token, client) = openChat()

        // The user leaves the chat for the host's screens and logs out there.
        chat.pause().stop()
        ChatSdk.resetChatSdk()
        assertEquals("", ChatCoreResourceUtils.getAccessToken())
        assertNull(ChatCoreResourceUtils.getPayloadToken())
        assertNull(MqttClientProvider.client)

        // The chat is closed and the app restarts: nothing of the user comes back from storage.
        chat.destroy()
        assertTrue(ChatScreens.waitFor { !client.isConnected() })
        (RuntimeEnvironment.getApplication() as ExampleApplication).onCreate()
        assertEquals("", ChatCoreResourceUtils.getAccessToken())

        val (_, nextToken, nextClient) = openChat()
        assertNotEquals(token, nextToken)
        assertTrue(nextClient !== client)
    }
}
