/*
 * What the host app implements and passes to ChatSdk.initialize: the user's access and refresh
 * tokens and business context for the payload it opens the chat with, its text appearances and
 * language, and, through the inherited defaults, its dark mode and in-app deeplink handling.
 */
package com.zomato.chatsdk.init

import com.zomato.chatsdk.chatcorekit.init.ChatSdkAccessTokenData
import com.zomato.chatsdk.chatcorekit.network.request.BusinessContext
import com.zomato.chatsdk.utils.helpers.LanguageTypes

interface ChatSDKInitCommunicator :
    LanguageInterface,
    DeeplinkHandlingInterface,
    DarkModeToggleInterface {

    suspend fun getAccessTokenData(payloadArgs: HashMap<String, String>?): ChatSdkAccessTokenData?

    suspend fun getRefreshToken(payloadArgs: HashMap<String, String>?): String?

    fun getBusinessContext(payloadArgs: HashMap<String, String>?): BusinessContext?

    /**
     * The text appearance style for a font weight, or null to keep the SDK's own.
     */
    fun getTextAppearance(fontWeight: Int): Int?

    /**
     * Told when the chat screen closes, with whether the issue ended resolved and the last deeplink
     * the user tapped; by default the host ignores it.
     */
    fun onChatExit(isResolved: Boolean, lastTappedDeeplink: String?) {}

    /**
     * The SDK always needs a language, so the host must name one.
     */
    override fun getLanguageType(): LanguageTypes
}
