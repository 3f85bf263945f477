/*
 * Decides whether the push token and notification preference must be posted to the chat server,
 * and records the outcome in a cache read back through ChatCoreResourceUtils. If there is no
 * access token, the chat screen is not marked visible, or notifications are explicitly disabled,
 * the data is only cached as unsynced. Otherwise the call is skipped when the token is unchanged
 * and the cache is already synced. A new or unsynced token is sent on an IO coroutine, and the
 * cache is marked synced only after the request returns.
 */
package com.zomato.chatsdk.utils

import com.zomato.chatsdk.chatcorekit.init.ChatSdkNotificationsData
import com.zomato.chatsdk.chatcorekit.init.FCMNotificationCache
import com.zomato.chatsdk.chatcorekit.network.request.FCMTokenRequestBody
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiService
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.chatcorekit.tracking.ChatJumboEventMetadata
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.chatcorekit.utils.getClientDeviceId
import com.zomato.commons.helpers.BasePreferencesManager
import com.zomato.commons.network.retrofit.RetrofitHelper
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ChatFCMTokenManager {

    /**
     * Made from the network kit's current "CHAT" setup at each sync, so a token goes to the server
     * of the latest ChatSdk.initialize.
     */
    private val service: ChatCoreApiService get() =
        RetrofitHelper.createRetrofitService(
                ChatCoreApiService::class.java,
                "CHAT"
        )

    /**
     * Starts false, so nothing is sent until setChatScreenVisible(true) has been called.
     */
    private var isChatScreenVisible = false
    internal fun setChatScreenVisible(visible: Boolean) {
        isChatScreenVisible = visible
    }

    fun syncFCMTokenWithServer(notificationData: ChatSdkNotificationsData?) {
        // Only an explicit false counts as disabled; null notificationData passes this check and
        // continues to the comparison below.
        if (ChatCoreResourceUtils.getAccessToken().isEmpty() || !isChatScreenVisible
                || notificationData?.notificationEnabled == false) {
            
            // Caching with isSynced false ensures the next eligible call resends, even if the
            // token is unchanged.
            cacheUpdatedFCMToken(
                    FCMNotificationCache(
                            notificationData?.token,
                            notificationData?.notificationEnabled == true,
                            false
                    )
            )
            return
        }

        val fcmTokenCache = ChatCoreResourceUtils.getFCMTokenCacheData()
        val updatedToken = notificationData?.token 
        // A null or blank incoming token never counts as an update; for example, cached "abc"
        // marked synced plus incoming "abc" returns early.
        val isFCMTokenUpdated = 
                !updatedToken.isNullOrBlank() && (updatedToken != fcmTokenCache?.token)
        val isFCMTokenSynced = fcmTokenCache?.isSynced == true
        if (!isFCMTokenUpdated && isFCMTokenSynced) {
            return
        }
        // A fresh scope is created for each call; the handler logs any uncaught failure, and
        // because the cache write comes after the request, a failed request leaves the cache
        // untouched.
        val coroutineScope = CoroutineScope(Dispatchers.IO + FCMSyncExceptionHandler())
        coroutineScope.launch {
            service.sendFCMTokenToChatServer(
                    ChatCoreApiServiceEndPoints.SYNC_FCM_TOKEN,
                    FCMTokenRequestBody(
                            clientId = getClientDeviceId()
                                    ?: BasePreferencesManager.getString("uuid", "").let {
                                        if (it.isNullOrBlank()) UUID.randomUUID().toString() else it
                                    },
                            token = (if (isFCMTokenUpdated) updatedToken else fcmTokenCache?.token) ?: "",
                            platform = "android",
                            status = if (notificationData?.notificationEnabled != false) 1 else 0,
                            "CHAT",
                            "0.70.3"
                    )
            )
            cacheUpdatedFCMToken(
                    FCMNotificationCache(
                            if (isFCMTokenUpdated) updatedToken else fcmTokenCache?.token,
                            true,
                            true
                    )
            )
        }
    }

    private fun cacheUpdatedFCMToken(fcmTokenData: FCMNotificationCache?) {
        // The enabled and synced flags are logged as strings before the cache is overwritten with
        // the given data, including null.
        ZChatSDKLogger.trackJumboLogsWithTableName(
                tableName = "one_support_events",
                jumboEventBuilder = ZChatSDKLogger.getDefaultOneSupportEventsTableBuilder().apply {
                    eventName = "FCM_TOKEN_CACHED"
                    metadata = ChatJumboEventMetadata(
                            isValidNotificationData = (fcmTokenData?.notificationsEnabled == true).toString(),
                            shouldSyncFCMNotificationToServer = (fcmTokenData?.isSynced == true).toString()
                    ).toMap()
                }
        )
        ChatCoreResourceUtils.setFCMTokenCacheData(
            fcmTokenData
        )
    }
}
