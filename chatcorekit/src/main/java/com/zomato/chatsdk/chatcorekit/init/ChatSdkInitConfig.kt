/*
 * Settings the host passes to ChatSdk.initialize: the chat API's base address (used when the
 * bridge's getApiServer gives none), whether the app opens the SDK's deeplinks itself, and the
 * accent colour from the client's config.
 */
package com.zomato.chatsdk.chatcorekit.init

import com.zomato.ui.atomiclib.data.ColorData
import java.io.Serializable

data class ChatSdkInitConfig(
    val apiServer: String? = null,
    val isDeeplinkHandledInsideApp: Boolean = false,
    val accentColorData: ColorData? = null
) : Serializable
