/*
 * Opens the web form that stands in for the chat when the chat can't be loaded (the "OS lite" form):
 * WebViewActivity on the chat server's web form page, for the user, client, flow and conversation of
 * the chat that failed (WebviewFallbackData as JSON), when the SDK's communicator allows the fallback.
 */
package com.zomato.chatsdk.chatsdk

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.zomato.chatsdk.activities.WebViewActivity
import com.zomato.chatsdk.chatcorekit.network.helpers.ChatNetworkPreferences
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.chatsdk.repositories.data.WebviewFallbackData

object WebviewFallbackLauncher {

    @JvmStatic
    fun launchOsLiteForm(activity: Activity?, conversationId: String?) {
        if (activity == null || ChatSdk.sdkInitInterface?.shouldTriggerWebViewFallback() != true) return
        val data = WebviewFallbackData(
            ChatCoreResourceUtils.getUserId(),
            ChatCoreResourceUtils.getClientId().toString(),
            ChatCoreApiServiceEndPoints.prefix,
            conversationId
        )
        val url = Uri.parse(ChatNetworkPreferences().getBaseUrl()).buildUpon().appendPath("web-form")
            .appendQueryParameter("data", ChatSdk.gsonInstance.toJson(data)).build().toString()
        activity.startActivity(Intent(activity, WebViewActivity::class.java).putExtra("URL", url))
    }
}

fun launchOsLiteForm(activity: Activity?, conversationId: String?) =
    WebviewFallbackLauncher.launchOsLiteForm(activity, conversationId)
