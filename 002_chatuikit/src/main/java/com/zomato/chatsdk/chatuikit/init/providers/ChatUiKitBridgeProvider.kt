/*
 * Declares the callbacks a host app gives ChatUiKit: feature flags, a shared Gson, event and
 * exception logging, colours and text appearance, deeplinks and click action types. Members with
 * bodies are optional. isNetworkAvailable defaults to true, and getTextAppearance and getAction
 * default to null. logObjectMapToJumbo, sendJEventToJumbo and triggerDeeplink do nothing unless
 * overridden. ChatUiKit.initialize calls isOmniTicketingFlow to decide whether to set up snippet
 * commons.
 */
package com.zomato.chatsdk.chatuikit.init.providers

import android.content.Context
import androidx.annotation.ColorInt
import com.google.gson.Gson
import com.zomato.chatsdk.chatuikit.data.OwnerType
import com.zomato.ui.atomiclib.data.ColorData
import java.lang.reflect.Type
import java.util.HashMap

interface ChatUiKitBridgeProvider {
    fun isNewChatBubbleEnabled(): Boolean
    fun isNewSectionHeaderEnabled(): Boolean
    fun shouldEnableMessageActions(): Boolean
    fun expandChatBubbleCompletely(): Boolean
    fun isContentUpdationAllowed(): Boolean
    fun shouldHidePreviousMessages(): Boolean
    fun isNetworkAvailable(): Boolean = true
    fun getGsonInstance(): Gson
    fun logJumboEvent(ename: String, meta: HashMap<String, String>?)
    fun logJumboEventWithTableName(ename: String, tableName: String, meta: HashMap<String, String>?, vars: Any? = null)
    fun logChatException(e: Throwable, shouldLogOnFirebase: Boolean)
    fun logObjectMapToJumbo(tableName: String, hashMap: HashMap<String, Any>) {}
    fun sendJEventToJumbo(hashMap: HashMap<String, Any>) {}
    @ColorInt fun getAccentColor(context: Context?): Int
    @ColorInt fun getDisabledColor(context: Context): Int
    fun getTextAppearance(fontWeight: Int): Int? = null
    fun getAccentColorData(): ColorData
    fun triggerDeeplink(context: Context, url: String) {}
    fun getColorFromPath(ownerType: OwnerType?, colorData: ColorData?): ColorData?
    fun isOmniTicketingFlow(): Boolean

    /**
     * SnippetCommonsKitConfigImpl returns this value as the click action deserializer type, so the
     * default leaves every type unresolved.
     */
    fun getAction(type: String, deserializerType: String?): Type? {
        return null
    }
}
