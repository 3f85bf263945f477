// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.atom

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** A LinearLayout never wider than three quarters of the screen (or the whole screen when expanded). */
open class MaxWidthLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    fun getMaxBubbleWidth(expandCompletely: Boolean = false): Int {
        val screenWidth = resources.displayMetrics.widthPixels
        return if (expandCompletely) screenWidth else (screenWidth * 0.75f).toInt()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = getMaxBubbleWidth()
        val spec = if (MeasureSpec.getSize(widthMeasureSpec) > maxWidth) {
            MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec))
        } else {
            widthMeasureSpec
        }
        super.onMeasure(spec, heightMeasureSpec)
    }
}
