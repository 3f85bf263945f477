// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv.helper

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.util.WeakHashMap

/**
 * Gives every item the offsets its [provider] rules ask for. An item being removed has no
 * position any more; when the provider supports removal animations for its holder it keeps the
 * offsets it last had, so it does not jump while it fades out.
 */
open class SpacingConfigDecoration(
    private val provider: BaseSpacingConfigurationProvider?
) : RecyclerView.ItemDecoration() {

    private val lastOffsets = WeakHashMap<View, Rect>()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val provider = provider ?: return
        val holder = parent.getChildViewHolder(view) ?: return
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            if (provider.supportsRemovalAnimations?.invoke(holder) == true) {
                lastOffsets[view]?.let { outRect.set(it) }
            }
            return
        }

        val sideSpacing = if (provider.shouldSkipSpacing(position)) provider.resolvedBetweenSpacing(position) else 0
        val leftRight = provider.getLeftRightSpacing?.invoke(position, view, parent, state, sideSpacing)
        val top = (if (provider.shouldConsiderAsFirstItem(position)) provider.resolvedTrailingSpacing(position) else 0) +
            (provider.shouldInjectImageTextSpacing?.invoke(holder) ?: 0)
        val bottom = if (provider.shouldApplyBetweenSpacing(position)) provider.resolvedLeadingSpacing(position) else 0

        outRect.set(leftRight?.first ?: sideSpacing, top, leftRight?.second ?: sideSpacing, bottom)
        lastOffsets[view] = Rect(outRect)
    }
}
