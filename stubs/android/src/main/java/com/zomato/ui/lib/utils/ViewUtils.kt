// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import com.zomato.ui.atomiclib.data.GradientColorData
import com.zomato.ui.atomiclib.utils.getColorFromData

/**
 * Shows the view by growing its height from 0 to the height it measures at its parent's width.
 * [computeDuration] gets that height in px and returns the animation's length in ms.
 */
fun View.expand(computeDuration: (Int) -> Long) {
    val parentView = parent as? View
    val availableWidth = parentView?.let { it.width - it.paddingLeft - it.paddingRight } ?: 0
    val widthSpec = if (availableWidth > 0) {
        View.MeasureSpec.makeMeasureSpec(availableWidth, View.MeasureSpec.EXACTLY)
    } else {
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    }
    measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
    val targetHeight = measuredHeight
    layoutParams.height = 0
    visibility = View.VISIBLE
    animateHeight(0, targetHeight, computeDuration(targetHeight)) {
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        requestLayout()
    }
}

/**
 * Hides the view by shrinking its height from its current height to 0, then makes it GONE.
 * [computeDuration] gets the current height in px and returns the animation's length in ms.
 */
fun View.collapse(computeDuration: (Int) -> Long) {
    val initialHeight = measuredHeight
    animateHeight(initialHeight, 0, computeDuration(initialHeight)) {
        visibility = View.GONE
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        requestLayout()
    }
}

private fun View.animateHeight(from: Int, to: Int, durationMs: Long, onEnd: () -> Unit) {
    ValueAnimator.ofInt(from, to).apply {
        duration = durationMs
        addUpdateListener {
            layoutParams.height = it.animatedValue as Int
            requestLayout()
        }
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                onEnd()
            }
        })
        start()
    }
}

/** Sets the view's layout height to [height] px. */
fun View.setHeight(height: Int) {
    layoutParams?.let {
        it.height = height
        layoutParams = it
    }
}

/**
 * Paints the view with a left-to-right gradient of [gradientColorData]'s colours, its corners
 * rounded by [roundedShape] (8 radii in px, x/y per corner from top left, clockwise) and a
 * [strokeWidth] px stroke of [strokeColor].
 */
fun View.setPartiallyRoundedRectangleBackgroundWithGradientAndStroke(
    gradientColorData: GradientColorData,
    roundedShape: FloatArray,
    strokeColor: Int,
    strokeWidth: Int
) {
    background = GradientDrawable().apply {
        orientation = GradientDrawable.Orientation.LEFT_RIGHT
        setGradientColors(this, resolveGradientColors(this@setPartiallyRoundedRectangleBackgroundWithGradientAndStroke, gradientColorData))
        cornerRadii = roundedShape
        setStroke(strokeWidth, strokeColor)
    }
}

/** The colours of [gradientColorData] resolved for [view]; unresolvable colours are left out. */
internal fun resolveGradientColors(view: View, gradientColorData: GradientColorData): IntArray =
    gradientColorData.colors.orEmpty().mapNotNull { getColorFromData(view.context, it) }.toIntArray()

/** A gradient needs two colours; a single colour fills the shape plainly. */
internal fun setGradientColors(drawable: GradientDrawable, colors: IntArray) {
    when (colors.size) {
        0 -> Unit
        1 -> drawable.setColor(colors[0])
        else -> drawable.colors = colors
    }
}
