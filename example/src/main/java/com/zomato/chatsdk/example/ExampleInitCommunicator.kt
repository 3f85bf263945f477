/*
 * The host's side of the SDK: it signs the user in at the chat server to get the access token and
 * its refresh, opens the SDK's deeplinks with a plain VIEW intent, logs when the chat is closed, and
 * keeps the default theme and English.
 */
package com.zomato.chatsdk.example

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zomato.chatsdk.chatcorekit.init.ChatSdkAccessTokenData
import com.zomato.chatsdk.chatcorekit.network.request.BusinessContext
import com.zomato.chatsdk.init.ChatSDKInitCommunicator
import com.zomato.chatsdk.utils.helpers.LanguageTypes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

class ExampleInitCommunicator(
    private val serverUrl: String,
    private val userId: String,
    private val userName: String
) : ChatSDKInitCommunicator {

    private val client = OkHttpClient()
    private var refreshToken: String? = null

    override suspend fun getAccessTokenData(payloadArgs: HashMap<String, String>?): ChatSdkAccessTokenData? {
        val body = JsonObject().apply {
            addProperty("user_id", userId)
            addProperty("user_name", userName)
        }
        return signIn("auth/token", body)
    }

    override suspend fun getRefreshToken(payloadArgs: HashMap<String, String>?): String? {
        val body = JsonObject().apply { addProperty("refresh_token", refreshToken) }
        return signIn("auth/refresh", body)?.accessToken
    }

    private suspend fun signIn(path: String, body: JsonObject): ChatSdkAccessTokenData? = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(serverUrl.trimEnd('/') + "/" + path)
            .post(body.toString().toRequestBody("application/json".toMediaType()))
            .build()
        // An unreachable server (such as when offline) gives no token: the SDK reads that as a failure without an HTTP code.
        try { client.newCall(request).execute() } catch (e: IOException) { return@withContext null }.use { response ->
            if (!response.isSuccessful) return@withContext null
            val json = JsonParser.parseString(response.body?.string().orEmpty()).asJsonObject
            refreshToken = json.get("refresh_token")?.asString
            ChatSdkAccessTokenData(json.get("access_token").asString, response.code)
        }
    }

    override fun getBusinessContext(payloadArgs: HashMap<String, String>?): BusinessContext? = null

    override fun getTextAppearance(fontWeight: Int): Int? = null

    override fun getLanguageType(): LanguageTypes = LanguageTypes.ENGLISH

    override fun onChatExit(isResolved: Boolean, lastTappedDeeplink: String?) {
        Log.i(TAG, "Chat closed, resolved=$isResolved, last deeplink=$lastTappedDeeplink")
    }

    override fun triggerDeeplinkInApp(context: Context, deeplink: String?, extras: Bundle?) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deeplink ?: return)).setPackage(context.packageName)
        extras?.let { intent.putExtras(it) }
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    companion object {
        const val TAG = "ExampleHost"
    }
}
