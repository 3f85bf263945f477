// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.atom

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.annotation.ColorInt

/** A round icon button: an icon glyph centred on a filled circle. */
class ZCircleIconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : ZIconFontTextView(context, attrs, defStyleAttr) {

    /** Fills the circle with [color] and rings it with [strokeWidth] px of [strokeColor]. */
    fun setBackgroundWithStroke(@ColorInt color: Int, @ColorInt strokeColor: Int, strokeWidth: Int) {
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(color)
            setStroke(strokeWidth, strokeColor)
        }
    }
}
