/*
 * Host-supplied network settings for the chat SDK, such as server, auth pair, app version, staging
 * cookie and client id, with defaults for the optional ones. reinitNetworkKit and
 * isNetworkKitInitialisedProperly both act on the network kit under the "CHAT" tag, so the tags
 * must stay the same.
 */
package com.zomato.chatsdk.init

import android.util.Pair

import com.zomato.chatsdk.chatcorekit.network.helpers.ChatNetworkPreferences
import com.zomato.commons.network.NetworkConfig
import com.zomato.commons.network.NetworkKitInitializer
import com.zomato.commons.network.retrofit.RetrofitHelper

interface ChatSdkNetworkCommunicator {
    fun getApiServer(): String?
    fun getZDEVAuth(): Pair<String, String>?
    fun getApiKey(): String? = null
    fun getNetworkAppVersion(): Int
    fun isInternalAppBuild(): Boolean
    fun isStagingServerEnabled(): Boolean
    fun stagingServerCookieName(): String
    fun stagingServerCookieValue(): String
    fun getSSLPinningState(): Boolean = false
    fun getPreviewEnvHeaderValue(): String? = null
    fun getNetworkClientId(): String

    /**
     * Does nothing when ChatSdk has no application context; otherwise it initialises the kit
     * without pinning, using ChatNetworkPreferences.
     */
    fun reinitNetworkKit() {
        ChatSdk.getApplicationContext()?.let {
            NetworkKitInitializer.initializeLibraryWithoutPinning(
                it,
                NetworkConfig(ChatNetworkPreferences()),
                "CHAT"
            )
        }
    }
    fun isNetworkKitInitialisedProperly(): Boolean {
        return RetrofitHelper.isRetrofitInitialised(tag = "CHAT")
    }
}
