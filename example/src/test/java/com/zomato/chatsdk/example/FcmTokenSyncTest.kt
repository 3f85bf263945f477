/*
 * Push token sync: the host hands its push token to ChatFCMTokenManager. It reaches the
 * stand-in server only while the user has an access token and the chat screen is up, with
 * notifications not turned off; otherwise it is cached unsynced, and the chat (omni ticketing flow)
 * sends the cached token itself once it has loaded. A token already synced is not sent again.
 */
package com.zomato.chatsdk.example

import com.zomato.chatsdk.activities.ChatSDKMainActivity
import com.zomato.chatsdk.chatcorekit.init.ChatSdkNotificationsData
import com.zomato.chatsdk.chatcorekit.init.FCMNotificationCache
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.stubserver.PushToken
import com.zomato.chatsdk.utils.ChatFCMTokenManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class FcmTokenSyncTest : ServerPerClass() {

    private val app get() = RuntimeEnvironment.getApplication()

    /** The push tokens the server stored for the example's user. */
    private fun stored(): MutableMap<String, PushToken> =
        server!!.auth.users[app.getString(R.string.example_user_id)]?.pushTokens ?: mutableMapOf()

    private fun isStored(token: String) = synchronized(server!!.lock) { token in stored() }

    private fun sync(token: String, enabled: Boolean?) =
        ChatFCMTokenManager.syncFCMTokenWithServer(ChatSdkNotificationsData(token, enabled))

    /** Opens the chat as the example host does. */
    private fun openChat(): ActivityController<ChatSDKMainActivity> =
        Robolectric.buildActivity(ChatSDKMainActivity::class.java, ExampleActivity.chatIntent(app)).setup()

    @Test
    fun theTokenIsCachedUntilTheChatIsOpenAndTheChatSyncsItOnLoad() {
        sync("a1", true)
        assertEquals(FCMNotificationCache("a1", true, false), ChatCoreResourceUtils.getFCMTokenCacheData())
        assertFalse(isStored("a1"))

        openChat()
        assertTrue(ChatScreens.waitFor { ChatCoreResourceUtils.getFCMTokenCacheData()?.isSynced == true })
        val sent = synchronized(server!!.lock) { stored().getValue("a1") }
        assertTrue(sent.enabled)
        assertEquals("android", sent.platform)
        assertEquals("0.70.3", sent.sdkVersion)
    }

    @Test
    fun aNewTokenIsSentOnceAndTurnedOffOrClosedOnlyCaches() {
        val chat = openChat()
        assertTrue(ChatScreens.waitFor { ChatCoreResourceUtils.getFCMTokenCacheData()?.isSynced == true })
        sync("t1", true)
        assertTrue(ChatScreens.waitFor { isStored("t1") && ChatCoreResourceUtils.getFCMTokenCacheData()?.token == "t1" })
        synchronized(server!!.lock) { stored().clear() }
        sync("t1", true)
        assertFalse(ChatScreens.waitFor(3) { isStored("t1") })

        sync("t2", false)
        assertEquals(FCMNotificationCache("t2", false, false), ChatCoreResourceUtils.getFCMTokenCacheData())

        chat.pause().stop().destroy()
        sync("t3", true)
        assertEquals(FCMNotificationCache("t3", true, false), ChatCoreResourceUtils.getFCMTokenCacheData())
        assertFalse(isStored("t2") || isStored("t3"))
    }
}
