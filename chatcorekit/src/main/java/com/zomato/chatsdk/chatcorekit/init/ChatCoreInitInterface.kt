/*
 * The bridge from the core kit back to the SDK that hosts it. The SDK hands one implementation to
 * ChatCoreResourceUtils.initCoreKit; the core kit then asks it for the app context, the shared
 * Gson, app and SDK versions, network settings (server address, keys, staging cookie), token
 * refresh, crash and breadcrumb logging, and for the click actions and rate limiter the SDK owns.
 */
package com.zomato.chatsdk.chatcorekit.init

import android.content.Context
import android.util.DisplayMetrics
import android.util.Pair
import com.google.gson.Gson
import com.zomato.chatsdk.chatcorekit.network.helpers.ChatCoroutineRateLimiter
import com.zomato.ui.atomiclib.data.action.ActionItemData

interface ChatCoreInitInterface {

    fun getContext(): Context?

    fun getUserId(): String

    fun getUserName(): String

    fun getUserPhotoURL(): String

    fun getClientId(): Int

    fun getSdkVersion(): String

    fun getAppVersion(): String

    fun getGsonInstance(): Gson

    fun getDisplayMetrics(): DisplayMetrics?

    /**
     * A fresh access token, or null when the SDK cannot refresh one itself.
     */
    suspend fun refreshSdkToken(): ChatSdkFetchTokenData?

    /**
     * The host's refresh token for the payload args of the current flow.
     */
    suspend fun getRefreshToken(payloadArgs: HashMap<String, String>?): String?

    fun dropUIBreadCrumb(uiName: String?, uiType: String, uiEventType: String)

    fun logException(e: Throwable)

    fun isStagingServerEnabled(): Boolean

    fun stagingServerCookieName(): String

    fun stagingServerCookieValue(): String

    fun getApiKey(): String?

    fun getPreviewEnvHeaderValue(): String?

    fun getNetworkClientId(): String

    fun getNetworkAppVersion(): Int

    fun getSSLPinningState(): Boolean

    fun isPresenceConfigEnabled(): Boolean

    /**
     * Base address of the chat API (ending with '/'), or null to use the one in ChatSdkInitConfig.
     */
    fun getApiServer(): String?

    /**
     * User name and password of the development server's basic auth, or null for none.
     */
    fun getZDEVAuth(): Pair<String, String>?

    fun getPlaceQueryMap(): HashMap<String, String>?

    fun updateChatWindowOnMQTTDisconnect(): Boolean

    fun handleClickAction(context: Context?, actionItemData: ActionItemData?)

    fun getChatCoroutineLimiterInstance(): ChatCoroutineRateLimiter?

    fun isDarkThemeEnabled(): Boolean
}
