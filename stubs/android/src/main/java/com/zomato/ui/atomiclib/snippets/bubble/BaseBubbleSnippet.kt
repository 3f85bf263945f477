// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.snippets.bubble

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.annotation.StyleRes
import androidx.core.graphics.ColorUtils
import com.zomato.ui.atomiclib.R

/**
 * The background of a chat bubble, hosting its content. It is at most three quarters of the
 * screen wide (all of it when [expandCompletely]). When it draws its own shape (the new bubble
 * design, or no background set by the owner), the shape has the bubble colour, a stroke in the
 * shadow colour (scaled by [scrimAlpha]) and, for the last bubble of a run, a tail: a sharp
 * bottom corner on the side given by the direction.
 */
open class BaseBubbleSnippet @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0,
    val expandCompletely: Boolean = false,
    val scrimAlpha: Float = 1f,
    val newBubbleDesign: Boolean = false
) : FrameLayout(ctx, attrs, defStyleAttr, defStyleRes) {

    @ColorInt
    private var bubbleColor: Int = Color.WHITE

    @ColorInt
    private var shadowColor: Int = Color.TRANSPARENT

    private var direction: Int = DIRECTION_NONE

    private var isLast: Boolean = false

    private var ownShape: GradientDrawable? = null

    /** The widest this bubble may be, in px. */
    fun getMaxBubbleWidth(expandCompletely: Boolean = this.expandCompletely): Int {
        val screenWidth = resources.displayMetrics.widthPixels
        return if (expandCompletely) screenWidth else (screenWidth * 0.75f).toInt()
    }

    fun setBgColor(@ColorInt color: Int) {
        bubbleColor = color
        applyShape()
    }

    fun setShadowColor(@ColorInt color: Int) {
        shadowColor = color
        applyShape()
    }

    /** [direction] is one of DIRECTION_LEFT, DIRECTION_RIGHT or DIRECTION_NONE; only the last bubble gets a tail. */
    fun setBubbleDirectionAndTail(direction: Int, isLast: Boolean) {
        this.direction = direction
        this.isLast = isLast
        applyShape()
    }

    private fun applyShape() {
        val current = background
        if (!newBubbleDesign && current != null && current !== ownShape) return
        val radius = resources.getDimension(R.dimen.sushi_corner_radius_large)
        val tail = resources.getDimension(R.dimen.sushi_spacing_femto)
        val bottomLeft = if (isLast && direction == DIRECTION_LEFT) tail else radius
        val bottomRight = if (isLast && direction == DIRECTION_RIGHT) tail else radius
        val shape = GradientDrawable().apply {
            cornerRadii = floatArrayOf(radius, radius, radius, radius, bottomRight, bottomRight, bottomLeft, bottomLeft)
            setColor(bubbleColor)
            val alpha = (Color.alpha(shadowColor) * scrimAlpha).toInt().coerceIn(0, 255)
            setStroke(resources.getDimensionPixelOffset(R.dimen.border_stroke_width), ColorUtils.setAlphaComponent(shadowColor, alpha))
        }
        ownShape = shape
        background = shape
    }

    companion object {
        const val DIRECTION_LEFT = 0
        const val DIRECTION_RIGHT = 1
        const val DIRECTION_NONE = 2
    }
}
