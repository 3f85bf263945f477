/*
 * Keeps one Application and one ChatUiKitBridgeProvider, both set by initialize, and routes
 * exception logging, event tracking, resource lookups and accent colours through them. Until
 * initialize runs, both are null. The resource getters then return 0, 0f, an empty string or null,
 * and the logging calls return null without doing anything. SnippetCommonsKitConfigImpl reads the
 * provider from here, so it also yields null until initialize has stored one.
 */
package com.zomato.chatsdk.chatuikit.init

import android.app.Application
import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.init.providers.ChatUiKitBridgeProvider
import com.zomato.chatsdk.chatuikit.init.providers.SnippetCommonsKitConfigImpl
import com.zomato.chatsdk.chatuikit.init.providers.SnippetCommonsUIKitBridgeProviderImpl
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.init.AtomicUiKit
import com.zomato.ui.atomiclib.utils.getColorFromData
import com.zomato.ui.atomiclib.utils.getColorFromDataWithTransparency
import com.zomato.ui.init.SnippetCommonsUIKit
import java.util.HashMap

object ChatUiKit {

    /**
     * Returns the stored Application, or null before initialize; every resource getter below
     * depends on it.
     */
    val context
        get() = application

    private var application: Application? = null
    private var bridgeProvider: ChatUiKitBridgeProvider? = null

    val chatUiInitInterface
        get() = bridgeProvider

    val oneSupportEventsTableName: String
        get() = "one_support_events"

    fun initialize(
        application: Application,
        bridgeProvider: ChatUiKitBridgeProvider
    ) {
        this.application = application
        this.bridgeProvider = bridgeProvider
        // Snippet commons is set up only when the provider reports the omni ticketing flow; other
        // flows skip that setup here.
        if (bridgeProvider.isOmniTicketingFlow()) {
            SnippetCommonsUIKit.initialize(
                application,
                SnippetCommonsUIKitBridgeProviderImpl,
                SnippetCommonsKitConfigImpl,
                "CHAT"
            )
        }
    }

    /**
     * Returns Unit? so that null tells the caller no provider was set and nothing was logged.
     */
    fun logChatException(e: Throwable, shouldLogOnFirebase: Boolean = true): Unit? {
        return chatUiInitInterface?.logChatException(
            e = e,
            shouldLogOnFirebase = shouldLogOnFirebase
        )
    }

    fun trackJumboEvent(ename: String, meta: HashMap<String, String>? = null): Unit? {
        return chatUiInitInterface?.logJumboEvent(ename = ename, meta = meta)
    }

    /**
     * vars is not passed, so the provider's default of null applies.
     */
    fun trackJumboEventWithTableName(ename: String, tableName: String, meta: HashMap<String, String>?): Unit? {
        return chatUiInitInterface?.logJumboEventWithTableName(
            ename = ename,
            tableName = tableName,
            meta = meta
        )
    }

    /**
     * This getter and the two dimension getters after it return zero when no context has been
     * stored.
     */
    fun getDimensionPixelOffset(@DimenRes dimen: Int): Int {
        return context?.resources?.getDimensionPixelOffset(dimen) ?: 0
    }

    fun getDimension(@DimenRes dimen: Int): Float {
        return context?.resources?.getDimension(dimen) ?: 0f
    }

    fun getDimensionPixelSize(@DimenRes dimen: Int): Int {
        return context?.resources?.getDimensionPixelSize(dimen) ?: 0
    }

    /**
     * Falls back to an empty string, not null, when no context is stored.
     */
    fun getString(@StringRes id: Int): String {
        return context?.resources?.getString(id) ?: ""
    }

    fun getDrawable(@DrawableRes id: Int): Drawable? {
        return context?.let {
            ContextCompat.getDrawable(it, id)
        }
    }

    fun getColor(context: Context, @ColorRes colorRes: Int): Int {
        return ContextCompat.getColor(context, colorRes)
    }

    /**
     * Keeps any transparency in the ColorData, whereas getColorWithoutTransparency uses
     * getColorFromData instead.
     */
    fun getColor(context: Context, colorData: ColorData?): Int? {
        return getColorFromDataWithTransparency(context, colorData)
    }

    fun getColorWithoutTransparency(context: Context, colorData: ColorData?): Int? {
        return getColorFromData(context, colorData)
    }

    /**
     * Uses the provider's colour when a provider is set and it returns one; otherwise falls back
     * to sushi_red_500 through AtomicUiKit.
     */
    @ColorInt
    fun getAccentColor(context: Context?) = chatUiInitInterface?.getAccentColor(context) ?: AtomicUiKit.getColor(R.color.sushi_red_500)

    /**
     * Without a provider, falls back to ColorData("theme", "500").
     */
    fun getAccentColorData(): ColorData = chatUiInitInterface?.getAccentColorData() ?: ColorData("theme", "500")
}
