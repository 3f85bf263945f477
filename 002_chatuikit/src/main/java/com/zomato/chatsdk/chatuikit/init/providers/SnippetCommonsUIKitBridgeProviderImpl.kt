/*
 * Acts as a singleton bridge that answers the snippet UI library's host callbacks for the chat UI
 * kit. Calls for exception logging, action types, Gson, deeplinks, event logging and text
 * appearance are forwarded to ChatUiKit.chatUiInitInterface. Because that interface is nullable,
 * these calls do nothing or return null until it has been set. The remaining callbacks return
 * fixed values or do nothing.
 */
package com.zomato.chatsdk.chatuikit.init.providers

import android.content.Context
import android.view.View
import com.google.gson.Gson
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.ui.atomiclib.data.image.AnimationData
import com.zomato.ui.atomiclib.data.interfaces.DimensionInterface
import com.zomato.ui.atomiclib.init.providers.UiDataTrackerProvider
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.PerformanceAnalysisTrackerConfig
import com.zomato.ui.init.SnippetCommonsUIKitBridgeProvider
import java.lang.reflect.Type

object SnippetCommonsUIKitBridgeProviderImpl : SnippetCommonsUIKitBridgeProvider {
    /**
     * Left empty, so no bounce animation is played on the view.
     */
    override fun subtleBounceAnimation(view: View) {}

    override fun getPerformanceAnalysisTrackerConfig(): PerformanceAnalysisTrackerConfig? = null

    override fun log(Message: String) {}

    override fun log(Tag: String, Message: String) {}

    /**
     * The fixed true flag is passed on with every exception; the exception is dropped if no init
     * interface is set.
     */
    override fun logException(e: Throwable) {
        ChatUiKit.chatUiInitInterface?.logChatException(e, true)
    }

    /**
     * Returns null when the init interface is missing, leaving callers with no Type to deserialize
     * the action into.
     */
    override fun getAction(
        type: String,
        deserializerType: String?,
    ): Type? = ChatUiKit.chatUiInitInterface?.getAction(type, deserializerType)

    override fun logMessage(message: String) {}

    /**
     * Yields null until the init interface is set.
     */
    override fun getGsonInstance(): Gson? = ChatUiKit.chatUiInitInterface?.getGsonInstance()

    override fun triggerDeeplink(
        context: Context,
        link: String,
    ) {
        ChatUiKit.chatUiInitInterface?.triggerDeeplink(context, link)
    }

    override fun logJumboEventWithTableName(
        tableName: String,
        ename: String,
        vars: Any?,
    ) {
        // Named arguments, so argument order differs from the parameter list; meta is always
        // sent as null.
        ChatUiKit.chatUiInitInterface?.logJumboEventWithTableName(
            ename = ename,
            tableName = tableName,
            meta = null,
            vars = vars,
        )
    }

    override fun getDefaultShimmerPhrasesArrayResource(): Int = R.array.shimmer_phrases_array

    // Only the font weight is forwarded; the font family is ignored.
    override fun getTextAppearance(
        fontWeight: Int,
        fontFamily: String?,
    ): Int? = ChatUiKit.chatUiInitInterface?.getTextAppearance(fontWeight)

    override fun shouldEnableImageRequestOptimizationWithLayoutParams(): Boolean = true

    /**
     * The URL is returned unchanged, whatever the dimensions.
     */
    override fun interceptImageUrl(url: String?,
    dimensionInterface: DimensionInterface?): String? {
        return url
    }

    override fun getBookmarkAnimationData(toggleType: String?): AnimationData? {
        return null
    }

    override fun getToggleStateTrackingVar(): String {
        return ""
    }

    /**
     * Hands back the shared AtomicUIDataTrackingProviderImpl object instead of null.
     */
    override fun getUIDataTrackerProvider(): UiDataTrackerProvider? {
        return AtomicUIDataTrackingProviderImpl
    }
}
