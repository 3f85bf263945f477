/*
 * Answers per-position styling questions for a BackgroundColorDecoration by reading the item at
 * that position in the adapter's list. Each lookup casts the item to one interface (colour
 * provider, rounded shape, highlight, gradient, decoration toggle or shadow) and returns null when
 * the item doesn't implement it. Colours are resolved through ChatUiKit only while the weakly held
 * Context is still alive. Margins come from the item's own spacing or, for separators and empty
 * snippets, from a neighbour's, reduced by the base spacing dimension.
 */
package com.zomato.chatsdk.chatuikit.helpers

import android.content.Context
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.ChatWindowData
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.ui.atomiclib.data.interfaces.BackgroundColorProvider
import com.zomato.ui.atomiclib.data.interfaces.ShadowDecorationInterface
import com.zomato.ui.atomiclib.snippets.SnippetConfigSeparatorType
import com.zomato.ui.atomiclib.utils.getSafely
import com.zomato.ui.atomiclib.utils.rv.adapter.UniversalAdapter
import com.zomato.ui.atomiclib.utils.rv.data.SpacingConfigurationHolder
import com.zomato.ui.atomiclib.utils.rv.interfaces.DecorationToggleInterface
import com.zomato.ui.atomiclib.utils.rv.interfaces.RoundedShapeInterface
import com.zomato.ui.atomiclib.utils.rv.interfaces.SnippetHighlightInterface
import com.zomato.ui.lib.data.GradientBackgroundProvider
import com.zomato.ui.lib.organisms.snippets.crystal.data.EmptySnippetData
import com.zomato.ui.lib.organisms.snippets.helper.BackgroundColorDecoration
import java.lang.ref.WeakReference

/**
 * The Context is held weakly, so the decoration doesn't keep it alive, and the adapter's items are
 * read fresh on every call, so results follow the current list.
 */
class ChatBackgroundColorDecoration(
    val context: WeakReference<Context>,
    val rvAdapter: UniversalAdapter?,
) : BackgroundColorDecoration.BackgroundColorLookup {
    override fun getBackgroundColor(position: Int): Int? {
        val colorData = (rvAdapter?.items.getSafely(position) as? BackgroundColorProvider)?.bgColor
        // Yields null when the item has no bgColor or the Context has been collected; otherwise
        // the colour data is turned into an int by ChatUiKit.getColor.
        return colorData?.let { data -> context.get()?.let { ChatUiKit.getColor(it, data) } }
    }

    override fun getTopCornerRadius(position: Int): Float? {
        return (rvAdapter?.items.getSafely(position) as? RoundedShapeInterface)?.topRadius
    }

    override fun getBottomCornerRadius(position: Int): Float? {
        return (rvAdapter?.items.getSafely(position) as? RoundedShapeInterface)?.bottomRadius
    }

    override fun getSnippetHighlightAlignment(position: Int): String? {
        return (rvAdapter?.items.getSafely(position) as? SnippetHighlightInterface)?.highlightData?.highlightAlignment
    }

    override fun getSnippetHighlightColor(position: Int): Int? {
        val colorData = (rvAdapter?.items.getSafely(position) as? SnippetHighlightInterface)?.highlightData?.highlightColor
        return colorData?.let { data -> context.get()?.let { ChatUiKit.getColor(it, data) } }
    }

    override fun getGradientBackground(position: Int): GradientBackgroundProvider? =
        rvAdapter?.items.getSafely(position) as? GradientBackgroundProvider

    override fun shouldUseDecoration(position: Int): DecorationToggleInterface? =
        rvAdapter?.items.getSafely(position) as? DecorationToggleInterface

    /**
     * A new margin lookup object is built on each call; it captures rvAdapter, so it reads the
     * same list as the outer lookups.
     */
    override fun getBackgroundMarginLookup(): BackgroundColorDecoration.BackgroundLookupMargin = object : BackgroundColorDecoration.BackgroundLookupMargin {

        // Separators and empty snippets borrow the horizontal spacing of a neighbouring snippet
        override fun getLeftMargin(position: Int): Int? {
            val model = rvAdapter?.items.getSafely(position)
            val topModel = rvAdapter?.items.getSafely(position - 1)
            val bottomModel = rvAdapter?.items.getSafely(position + 1)

            when {
                // Order matters: a separator takes the previous item's spacing before the next
                // item's, while an empty snippet only looks at the previous item and otherwise
                // falls through to its own spacing or the femto default.
                model is SnippetConfigSeparatorType && topModel is SpacingConfigurationHolder -> {
                    return topModel.leftSpacing - ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_base)
                }
                model is SnippetConfigSeparatorType && bottomModel is SpacingConfigurationHolder -> {
                    return bottomModel.leftSpacing - ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_base)
                }
                model is EmptySnippetData && topModel is SpacingConfigurationHolder -> {
                    return topModel.leftSpacing - ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_base)
                }
                (model as? SpacingConfigurationHolder) != null -> {
                    // The spacing is reduced by the base spacing, so leftSpacing 48 px with a 16
                    // px base gives a 32 px margin.
                    return model.leftSpacing - ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_base)
                }
                else -> {
                    // An item that has no spacing of its own and can't borrow one from a neighbour
                    // gets the femto spacing.
                    return ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_femto)
                }
            }
        }

        override fun getRightMargin(position: Int): Int? {
            val model = rvAdapter?.items.getSafely(position)
            val topModel = rvAdapter?.items.getSafely(position - 1)
            val bottomModel = rvAdapter?.items.getSafely(position + 1)

            when {
                // Mirrors getLeftMargin branch for branch, using rightSpacing in place of
                // leftSpacing.
                model is SnippetConfigSeparatorType && topModel is SpacingConfigurationHolder -> {
                    return topModel.rightSpacing - ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_base)
                }
                model is SnippetConfigSeparatorType && bottomModel is SpacingConfigurationHolder -> {
                    return bottomModel.rightSpacing - ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_base)
                }
                model is EmptySnippetData && topModel is SpacingConfigurationHolder -> {
                    return topModel.rightSpacing - ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_base)
                }
                (model as? SpacingConfigurationHolder) != null -> {
                    return model.rightSpacing - ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_base)
                }
                else -> {
                    return ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_femto)
                }
            }
        }

        override fun getBottomMargin(position: Int): Int? {
            val model = rvAdapter?.items.getSafely(position)
            val bottomModel = rvAdapter?.items.getSafely(position + 1)

            // A row whose next item is null or a ChatWindowData gets the size14 gap; any other
            // row's gap depends on its own shape.
            return if (bottomModel is ChatWindowData || bottomModel == null) {
                ChatUiKit.getDimensionPixelOffset(R.dimen.size14)
            } else {
                // A missing or zero bottomRadius counts as square and gets femto spacing; any
                // positive radius, such as 12f, gets base spacing.
                if (((model as? RoundedShapeInterface)?.bottomRadius ?: 0f) > 0f) {
                    ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_base)
                } else {
                    ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_femto)
                }
            }
        }
    }

    override fun shouldAddShadow(position: Int): Boolean {
        val model = rvAdapter?.items.getSafely(position)

        // Separators and empty snippets always get a shadow; other items get one only when
        // shouldAddShadow is exactly true, so a null flag or an item without
        // ShadowDecorationInterface gives false.
        return model is SnippetConfigSeparatorType
                || model is EmptySnippetData
                || (model as? ShadowDecorationInterface)?.shouldAddShadow == true
    }
}
