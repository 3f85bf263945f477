/*
 * The questions the SDK asks about its host, answered by the object ChatSdk.initialize builds and
 * exposes as ChatSdk.sdkInitInterface: tokens, app and user details, network and UI settings,
 * deeplinks and language. The defaults cover the hooks the built-in communicator leaves to the
 * SDK itself.
 */
package com.zomato.chatsdk.init

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.zomato.chatsdk.chatcorekit.init.ChatSdkAccessTokenData
import com.zomato.chatsdk.chatcorekit.init.ChatSdkFetchAccessAndPayloadTokensData
import com.zomato.chatsdk.chatcorekit.init.ChatSdkFetchPayloadTokenData
import com.zomato.chatsdk.chatcorekit.init.ChatSdkFetchTokenData
import com.zomato.chatsdk.chatcorekit.network.request.BusinessContext
import java.io.Serializable

interface ChatCommunicator :
    ChatSdkNetworkCommunicator,
    ChatSdkUiCommunicator,
    DeeplinkHandlingInterface,
    LanguageInterface {

    suspend fun fetchAccessToken(): ChatSdkFetchTokenData?

    suspend fun fetchPayloadToken(payloadArgs: Serializable?, payloadBundle: Bundle? = null): ChatSdkFetchPayloadTokenData?

    suspend fun fetchAccessAndPayloadTokens(payloadArgs: Serializable?): ChatSdkFetchAccessAndPayloadTokensData?

    suspend fun refreshSdkToken(): ChatSdkFetchTokenData?

    suspend fun getAccessTokenData(payloadArgs: HashMap<String, String>?): ChatSdkAccessTokenData?

    suspend fun getRefreshToken(payloadArgs: HashMap<String, String>?): String?

    fun getBusinessContext(payloadArgs: HashMap<String, String>?): BusinessContext?

    fun getAppVersion(): String

    fun getAppUserID(): String

    fun getPlaceQueryMap(): HashMap<String, String>

    fun getTextAppearance(fontWeight: Int): Int?

    /**
     * Whether a server outage may send the user to the web form.
     */
    fun shouldTriggerWebViewFallback(): Boolean

    /**
     * When true, every deeplink goes to triggerDeeplinkInApp instead of an intent to this app.
     */
    fun shouldTriggerInAppDeeplinkAlways(): Boolean = false

    /**
     * Returns true when the host opens the raised ticket itself; otherwise the SDK opens the chat
     * for it.
     */
    fun handleRaisedTicketThroughClient(context: Context, conversationId: String): Boolean = false

    /**
     * Told when the chat screen closes, with whether the issue was resolved and the last deeplink
     * the user tapped; the built-in communicator passes it on to the host.
     */
    fun onChatExit(isResolved: Boolean, lastTappedDeeplink: String?) {}

    /**
     * Told when the chat window has loaded, with the endpoint prefix of the flow; the built-in
     * communicator has nothing to do with it.
     */
    fun setSDKOpenedSuccess(prefix: String) {}

    fun logException(e: Throwable) {
        Log.e("ChatSdk", e.message, e)
    }
}
