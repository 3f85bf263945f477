// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv.helper

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing rules for the items of a list, read by [SpacingConfigDecoration]. Each rule takes the
 * adapter position and returns pixels or a yes/no:
 * - [resolvedBetweenSpacing]: the left and right spacing of the item,
 * - [shouldSkipSpacing]: whether the item gets that left and right spacing,
 * - [shouldConsiderAsFirstItem]: whether the item gets spacing above it,
 * - [shouldApplyBetweenSpacing]: whether the item gets spacing below it,
 * - [resolvedLeadingSpacing]: the spacing below the item,
 * - [resolvedTrailingSpacing]: the spacing above the item.
 * [getLeftRightSpacing] (position, view, parent, state, left/right spacing) may return an explicit
 * (left, right) pair that wins over the left and right spacing. [supportsRemovalAnimations] tells
 * whether a holder keeps its last offsets while it animates out, [shouldInjectImageTextSpacing]
 * gives extra spacing above a holder.
 */
open class BaseSpacingConfigurationProvider @JvmOverloads constructor(
    val resolvedBetweenSpacing: (Int) -> Int,
    val shouldSkipSpacing: (Int) -> Boolean,
    val shouldConsiderAsFirstItem: (Int) -> Boolean,
    val shouldApplyBetweenSpacing: (Int) -> Boolean,
    val resolvedLeadingSpacing: (Int) -> Int,
    val resolvedTrailingSpacing: (Int) -> Int,
    val getLeftRightSpacing: ((Int, View, RecyclerView, RecyclerView.State, Int) -> Pair<Int, Int>?)? = null,
    val supportsRemovalAnimations: ((RecyclerView.ViewHolder) -> Boolean)? = null,
    val shouldInjectImageTextSpacing: ((RecyclerView.ViewHolder) -> Int?)? = null
)
