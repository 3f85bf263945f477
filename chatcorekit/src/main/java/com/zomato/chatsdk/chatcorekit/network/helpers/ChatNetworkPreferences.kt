/*
 * The chat API's settings for the network kit's "CHAT" tag. The base address is the host's:
 * ChatCoreInitInterface.getApiServer(), else the apiServer of the ChatSdkInitConfig given to
 * ChatSdk.initialize. The headers are read again for every request from ChatCoreResourceUtils and
 * the bridge: the access and payload tokens, the open conversation and screen session, the client,
 * app and SDK versions, and the optional API key, preview environment, development server auth and
 * staging cookie.
 */
package com.zomato.chatsdk.chatcorekit.network.helpers

import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.commons.network.NetworkPreferences
import okhttp3.Credentials

class ChatNetworkPreferences : NetworkPreferences {

    override fun getBaseUrl(): String {
        val server = ChatCoreResourceUtils.getChatCoreInitInterface()?.getApiServer()
            ?: ChatCoreResourceUtils.getInitConfigApiServer()
        checkNotNull(server) { "No chat API server set: give getApiServer() or ChatSdkInitConfig.apiServer" }
        return if (server.endsWith("/")) server else "$server/"
    }

    override fun getHeaders(): Map<String, String> {
        val headers = LinkedHashMap<String, String>()
        ChatCoreResourceUtils.getAccessToken().takeIf { it.isNotEmpty() }?.let {
            headers[HEADER_AUTHORIZATION] = "Bearer $it"
        }
        ChatCoreResourceUtils.getPayloadToken()?.takeIf { it.isNotEmpty() }?.let {
            headers[HEADER_PAYLOAD_TOKEN] = it
        }
        ChatCoreResourceUtils.conversationId?.takeIf { it.isNotEmpty() }?.let {
            headers[HEADER_CONVERSATION_ID] = it
        }
        ChatCoreResourceUtils.currentActivitySessionId?.takeIf { it.isNotEmpty() }?.let {
            headers[HEADER_SESSION_ID] = it
        }
        val bridge = ChatCoreResourceUtils.getChatCoreInitInterface() ?: return headers
        headers[HEADER_SDK_VERSION] = bridge.getSdkVersion()
        headers[HEADER_APP_VERSION] = bridge.getAppVersion()
        headers[HEADER_NETWORK_APP_VERSION] = bridge.getNetworkAppVersion().toString()
        bridge.getNetworkClientId().takeIf { it.isNotEmpty() }?.let { headers[HEADER_CLIENT_ID] = it }
        bridge.getApiKey()?.takeIf { it.isNotEmpty() }?.let { headers[HEADER_API_KEY] = it }
        bridge.getPreviewEnvHeaderValue()?.takeIf { it.isNotEmpty() }?.let { headers[HEADER_PREVIEW_ENV] = it }
        bridge.getZDEVAuth()?.let { headers[HEADER_DEV_AUTH] = Credentials.basic(it.first, it.second) }
        if (bridge.isStagingServerEnabled() && bridge.stagingServerCookieName().isNotEmpty()) {
            headers[HEADER_COOKIE] = "${bridge.stagingServerCookieName()}=${bridge.stagingServerCookieValue()}"
        }
        return headers
    }

    companion object {
        const val HEADER_AUTHORIZATION = "Authorization"
        const val HEADER_PAYLOAD_TOKEN = "X-Payload-Token"
        const val HEADER_CONVERSATION_ID = "X-Conversation-Id"
        const val HEADER_SESSION_ID = "X-Session-Id"
        const val HEADER_SDK_VERSION = "X-Sdk-Version"
        const val HEADER_APP_VERSION = "X-App-Version"
        const val HEADER_NETWORK_APP_VERSION = "X-Network-App-Version"
        const val HEADER_CLIENT_ID = "X-Client-Id"
        const val HEADER_API_KEY = "X-Api-Key"
        const val HEADER_PREVIEW_ENV = "X-Preview-Env"
        const val HEADER_DEV_AUTH = "X-Dev-Authorization"
        const val HEADER_COOKIE = "Cookie"
    }
}
