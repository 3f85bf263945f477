/*
 * Supplies per-position background colours, corner radii and top margins for the background
 * decoration drawn behind the adapter's items. Each lookup reads the item at a position and
 * applies a value only when that item implements the matching interface. The context is held
 * weakly, and colours resolve only while it is still alive.
 */
package com.zomato.chatsdk.chatsdk

import android.content.Context
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatuikit.data.ItemSelectionV2Data
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.ui.atomiclib.data.interfaces.BackgroundColorProvider
import com.zomato.ui.atomiclib.utils.dpToPX
import com.zomato.ui.atomiclib.utils.getSafely
import com.zomato.ui.atomiclib.utils.rv.adapter.UniversalAdapter
import com.zomato.ui.atomiclib.utils.rv.interfaces.RoundedShapeInterface
import com.zomato.ui.lib.organisms.snippets.helper.BackgroundColorDecoration
import com.zomato.ui.lib.organisms.snippets.icontext.ZIconTextSnippetType1Data
import java.lang.ref.WeakReference

class ChatBackgroundColorLookup(
    private val context: WeakReference<Context>,
    private val adapter: UniversalAdapter?
) : BackgroundColorDecoration.BackgroundColorLookup {
    override fun getBackgroundColor(position: Int): Int? {
        val data = adapter?.items?.getSafely(position) as? BackgroundColorProvider
        (data?.bgColor)?.let {
            // If the item's colour data resolves through ChatUiKit, that colour is returned
            // directly; in every other case the code falls through to white.
            context.get()?.let { context -> ChatUiKit.getColor(context, it)?.let { color -> return color } }
        }
        // This returns null only when the context has been cleared.
        return context.get()?.let { context -> ChatUiKit.getColor(context, R.color.sushi_white) }
    }

    override fun getTopCornerRadius(position: Int): Float? {
        // The item's radius is taken in dp and converted to pixels; items that do not implement
        // RoundedShapeInterface get null.
        return (adapter?.items?.getSafely(position) as? RoundedShapeInterface)?.topRadius?.dpToPX()
    }

    override fun getBottomCornerRadius(position: Int): Float? {
        return (adapter?.items?.getSafely(position) as? RoundedShapeInterface)?.bottomRadius?.dpToPX()
    }

    override fun getBackgroundMarginLookup(): BackgroundColorDecoration.BackgroundLookupMargin? {
        return object : BackgroundColorDecoration.BackgroundLookupMargin {
            override fun getTopMargin(position: Int): Int? {
                // An icon-text snippet directly after an item-selection item gets the base spacing
                // above it; every other position gets the femto spacing.
                return if (
                    ((adapter?.items?.getSafely(position) is ZIconTextSnippetType1Data) &&
                    (adapter?.items?.getSafely(position - 1) is ItemSelectionV2Data))
                )
                    ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_base)
                else ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_femto)
            }
        }
    }
}
