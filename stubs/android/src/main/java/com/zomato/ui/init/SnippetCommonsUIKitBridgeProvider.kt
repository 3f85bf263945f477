// Stand-in for the outside snippet-commons UI kit com.zomato.ui.init (not served by any registry): written from this project's callers.
package com.zomato.ui.init

import android.content.Context
import android.view.View
import com.google.gson.Gson
import com.zomato.ui.atomiclib.data.image.AnimationData
import com.zomato.ui.atomiclib.data.interfaces.DimensionInterface
import com.zomato.ui.atomiclib.init.providers.AtomicUiKitBridgeProvider
import com.zomato.ui.atomiclib.init.providers.UiDataTrackerProvider
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.PerformanceAnalysisTrackerConfig
import java.lang.reflect.Type

/**
 * The host's answers to the snippet kit: logging, parsing, deeplinks, tracking and look. It is
 * also the bridge of the UI kit the snippets are built from.
 */
interface SnippetCommonsUIKitBridgeProvider : AtomicUiKitBridgeProvider {
    fun subtleBounceAnimation(view: View)
    fun getPerformanceAnalysisTrackerConfig(): PerformanceAnalysisTrackerConfig?
    fun log(Message: String)
    fun log(Tag: String, Message: String)
    override fun logException(e: Throwable)
    fun getAction(type: String, deserializerType: String?): Type?
    fun logMessage(message: String)
    fun getGsonInstance(): Gson?
    fun triggerDeeplink(context: Context, link: String)
    fun logJumboEventWithTableName(tableName: String, ename: String, vars: Any?)
    fun getDefaultShimmerPhrasesArrayResource(): Int
    fun getTextAppearance(fontWeight: Int, fontFamily: String?): Int?
    fun shouldEnableImageRequestOptimizationWithLayoutParams(): Boolean
    fun interceptImageUrl(url: String?, dimensionInterface: DimensionInterface?): String?
    fun getBookmarkAnimationData(toggleType: String?): AnimationData?
    fun getToggleStateTrackingVar(): String
    fun getUIDataTrackerProvider(): UiDataTrackerProvider?
}
