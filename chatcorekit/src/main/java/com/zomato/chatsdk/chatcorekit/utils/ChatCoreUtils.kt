/*
 * Small helpers the SDK shares with the core kit: converting payload maps to text maps and reading
 * the flow (URL prefix, omni ticketing) from them, JSON to and from objects with the shared Gson,
 * the app's version code and device id, the tracking fields of a chat action, and a URI's query
 * as a map. Most are offered both as an extension and as a plain function, as callers use both.
 */
@file:JvmName("ChatCoreUtilsKt")

package com.zomato.chatsdk.chatcorekit.utils

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.zomato.chatsdk.chatcorekit.network.response.ChatBaseAction

/** Payload key naming the flow a screen runs; its value becomes the endpoints' prefix. */
const val PAYLOAD_KEY_FLOW_TYPE = "flowType"

/** Payload key that, set to "true", runs the screen in the omni ticketing flow. */
const val PAYLOAD_KEY_OMNI_TICKETING = "isOmniTicketing"

/**
 * Every entry with a non-null key and value, both as text; an empty map for null.
 */
fun HashMap<*, *>?.convertToStringHashMap(): HashMap<String, String> {
    val result = HashMap<String, String>()
    this?.forEach { (key, value) ->
        if (key != null && value != null) result[key.toString()] = value.toString()
    }
    return result
}

@JvmName("convertToStringHashMapOf")
fun convertToStringHashMap(map: HashMap<*, *>?): HashMap<String, String> = map.convertToStringHashMap()

/**
 * The payload's flowType, or "" (plain chat) when it has none.
 */
fun HashMap<String, String>?.getUrlPrefixFromPayload(): String = this?.get(PAYLOAD_KEY_FLOW_TYPE) ?: ""

@JvmName("getUrlPrefixFromPayloadOf")
fun getUrlPrefixFromPayload(map: HashMap<String, String>?): String = map.getUrlPrefixFromPayload()

fun HashMap<String, String>?.isOmniTicketingFlow(): Boolean =
    this?.get(PAYLOAD_KEY_OMNI_TICKETING).equals("true", ignoreCase = true)

@JvmName("isOmniTicketingFlowOf")
fun isOmniTicketingFlow(map: HashMap<String, String>?): Boolean = map.isOmniTicketingFlow()

/**
 * The object as JSON, or null for null or when it cannot be written.
 */
fun dataClassToString(obj: Any?): String? {
    obj ?: return null
    return try {
        ChatResponseParserUtils.GSON.toJson(obj)
    } catch (e: Exception) {
        ChatCoreResourceUtils.logException(e)
        null
    }
}

@JvmName("dataClassToStringOf")
fun Any?.dataClassToString(): String? = dataClassToString(this)

/**
 * The JSON text read as a T, or null for null, blank or unreadable text.
 */
fun <T> String?.deserializeStringifiedClass(clazz: Class<T>): T? {
    if (this.isNullOrBlank()) return null
    return try {
        ChatResponseParserUtils.GSON.fromJson(this, clazz)
    } catch (e: Exception) {
        ChatCoreResourceUtils.logException(e)
        null
    }
}

inline fun <reified T> String?.deserializeStringifiedClass(): T? = deserializeStringifiedClass(T::class.java)

@JvmName("deserializeStringifiedClassOf")
fun <T> deserializeStringifiedClass(json: String?, clazz: Class<T>): T? = json.deserializeStringifiedClass(clazz)

/**
 * The host app's version code as text, or null before the core kit has a context.
 */
fun getAppVersionCode(): String? {
    val context = ChatCoreResourceUtils.getContext() ?: return null
    return try {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            info.longVersionCode.toString()
        } else {
            @Suppress("DEPRECATION")
            info.versionCode.toString()
        }
    } catch (e: Exception) {
        ChatCoreResourceUtils.logException(e)
        null
    }
}

/**
 * This device's Android id, or null when there is no context or the device has none.
 */
@SuppressLint("HardwareIds")
fun getClientDeviceId(): String? {
    val context = ChatCoreResourceUtils.getContext() ?: return null
    return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)?.takeIf { it.isNotBlank() }
}

/**
 * Tracking fields of an action: var1 its type, var2 its content as JSON, var3 where it came from.
 * Null for no action.
 */
@JvmName("getMetaDataForChatActionOf")
fun ChatBaseAction?.getMetaDataForChatAction(): HashMap<String, String>? {
    this ?: return null
    val metaData = HashMap<String, String>()
    type?.let { metaData["var1"] = it }
    dataClassToString(content)?.let { metaData["var2"] = it }
    actionSource?.let { metaData["var3"] = it }
    return metaData
}

fun getMetaDataForChatAction(action: ChatBaseAction?): HashMap<String, String>? = action.getMetaDataForChatAction()

/**
 * The URI's query parameters (the first value of each), or null for a URI that has no query part
 * to read, such as mailto:.
 */
fun Uri.queriesToHashMap(): HashMap<String, String>? {
    if (isOpaque) return null
    val result = HashMap<String, String>()
    queryParameterNames.forEach { name ->
        getQueryParameter(name)?.let { result[name] = it }
    }
    return result
}
