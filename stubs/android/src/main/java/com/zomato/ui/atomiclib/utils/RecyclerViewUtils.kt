// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * Smooth-scrolls to [position]; from far away it first jumps to a few items before it, so the
 * animation stays short.
 */
fun RecyclerView.betterSmoothScrollToPosition(position: Int) {
    val manager = layoutManager as? LinearLayoutManager
    if (manager != null) {
        val first = manager.findFirstVisibleItemPosition()
        if (first != RecyclerView.NO_POSITION && abs(first - position) > SMOOTH_SCROLL_LIMIT) {
            val jumpTo = if (position > first) position - SMOOTH_SCROLL_LIMIT else position + SMOOTH_SCROLL_LIMIT
            scrollToPosition(jumpTo)
        }
    }
    post { smoothScrollToPosition(position) }
}

private const val SMOOTH_SCROLL_LIMIT = 10

/** Smooth-scrolls until the item at [position] sits at the top (start) of the list. */
fun RecyclerView.smoothScrollToPositionSnapStart(position: Int) {
    val manager = layoutManager ?: return
    val scroller = object : LinearSmoothScroller(context) {
        override fun getVerticalSnapPreference(): Int = SNAP_TO_START
        override fun getHorizontalSnapPreference(): Int = SNAP_TO_START
    }
    scroller.targetPosition = position
    manager.startSmoothScroll(scroller)
}

/** Runs [block] once the list has applied its pending changes and all item animations are over. */
fun RecyclerView?.executeAfterAllRvAnimationsAreFinished(block: (RecyclerView) -> Unit) {
    this ?: return
    val list = this
    post {
        val animator = list.itemAnimator
        if (animator == null) {
            block(list)
        } else {
            animator.isRunning { block(list) }
        }
    }
}
