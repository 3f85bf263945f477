/*
 * Supplies per-row background colours and corner radii to a background decoration by reading the
 * adapter item at each index. Each lookup takes the item with getSafely and checks for one
 * interface. It returns null when the adapter is null or the item does not implement that
 * interface. The context is held weakly, so colour lookups return null once the context is gone.
 */
package com.zomato.chatsdk.chatsdk

import android.content.Context
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.ui.atomiclib.data.interfaces.BackgroundColorProvider
import com.zomato.ui.atomiclib.utils.dpToPXFloat
import com.zomato.ui.atomiclib.utils.getSafely
import com.zomato.ui.atomiclib.utils.rv.adapter.UniversalAdapter
import com.zomato.ui.atomiclib.utils.rv.interfaces.DecorationToggleInterface
import com.zomato.ui.atomiclib.utils.rv.interfaces.RoundedShapeInterface
import com.zomato.ui.lib.organisms.snippets.helper.BackgroundColorDecoration
import java.lang.ref.WeakReference

class AdapterBackgroundColorLookup(
    private val context: WeakReference<Context>,
    private val adapter: UniversalAdapter?,
) : BackgroundColorDecoration.BackgroundColorLookup {

    override fun getBackgroundColor(index: Int): Int? {
        val bgColorProvider = adapter?.items?.getSafely(index) as? BackgroundColorProvider
        val colorResId = bgColorProvider?.bgColor
        // The item's colour value is resolved through ChatUiKit with the live context.
        return colorResId?.let { context.get()?.let { ctx -> ChatUiKit.getColor(ctx, it) } }
    }


    override fun getTopCornerRadius(index: Int): Float? {
        val item = adapter?.items?.getSafely(index) as? RoundedShapeInterface
        // Radii are stored in dp and converted to pixels.
        return item?.topRadius?.let { dpToPXFloat(it) }
    }

    override fun getBottomCornerRadius(index: Int): Float? {
        val item = adapter?.items?.getSafely(index) as? RoundedShapeInterface
        return item?.bottomRadius?.let { dpToPXFloat(it) }
    }

    override fun shouldUseDecoration(index: Int): DecorationToggleInterface? {
        // The item itself is returned as the toggle, so the decoration asks the item whether to
        // draw.
        return adapter?.items?.getSafely(index) as? DecorationToggleInterface
    }
}
