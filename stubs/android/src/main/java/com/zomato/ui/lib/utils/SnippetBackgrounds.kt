// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.utils

import android.graphics.drawable.GradientDrawable
import android.view.View
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.GradientColorData
import com.zomato.ui.atomiclib.data.interfaces.SnippetCornerRadiusData
import com.zomato.ui.atomiclib.utils.getColorFromData

/** The 8 corner radii in px of [data] (dp), top left first and clockwise; missing corners are square. */
internal fun View.cornerRadiiOf(data: SnippetCornerRadiusData?): FloatArray {
    val density = resources.displayMetrics.density
    val tl = (data?.topLeftRadius ?: 0f) * density
    val tr = (data?.topRightRadius ?: 0f) * density
    val br = (data?.bottomRightRadius ?: 0f) * density
    val bl = (data?.bottomLeftRadius ?: 0f) * density
    return floatArrayOf(tl, tl, tr, tr, br, br, bl, bl)
}

/**
 * Paints a snippet's own background: [gradient] when it has colours, else [bgColor], with the
 * corners of [corners] and, when [strokeColor] resolves, a one-dp stroke. Without any colour the
 * background is cleared.
 */
internal fun View.setSnippetBackground(
    bgColor: ColorData?,
    corners: SnippetCornerRadiusData?,
    gradient: GradientColorData? = null,
    strokeColor: Int? = null
) {
    val gradientColors = gradient?.let { resolveGradientColors(this, it) } ?: IntArray(0)
    val fill = getColorFromData(context, bgColor)
    if (gradientColors.isEmpty() && fill == null && strokeColor == null) {
        background = null
        return
    }
    background = GradientDrawable().apply {
        orientation = GradientDrawable.Orientation.LEFT_RIGHT
        if (gradientColors.isNotEmpty()) {
            setGradientColors(this, gradientColors)
        } else if (fill != null) {
            setColor(fill)
        }
        cornerRadii = cornerRadiiOf(corners)
        strokeColor?.let { setStroke(resources.displayMetrics.density.toInt().coerceAtLeast(1), it) }
    }
}
