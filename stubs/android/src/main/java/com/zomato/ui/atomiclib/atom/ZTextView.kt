// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.atom

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.DimenRes
import androidx.appcompat.widget.AppCompatTextView
import com.zomato.ui.atomiclib.R
import com.zomato.ui.atomiclib.annotations.ZTextViewType

/** The kit's text view; its text, colour and type come from a ZTextData (see utils.setTextData). */
open class ZTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    companion object {

        private val TEXT_SIZES = intArrayOf(
            R.dimen.atomiclib_text_size_0,
            R.dimen.atomiclib_text_size_1,
            R.dimen.atomiclib_text_size_2,
            R.dimen.atomiclib_text_size_3,
            R.dimen.atomiclib_text_size_4,
            R.dimen.atomiclib_text_size_5,
            R.dimen.atomiclib_text_size_6,
            R.dimen.atomiclib_text_size_7,
            R.dimen.atomiclib_text_size_8,
            R.dimen.atomiclib_text_size_9
        )

        private val FONT_WEIGHTS = intArrayOf(300, 400, 500, 600, 700, 800)

        /** The text size of a text type: its units digit picks the size step. */
        @JvmStatic
        @DimenRes
        fun resolveZTextType(@ZTextViewType type: Int): Int = TEXT_SIZES[Math.floorMod(type, 10)]

        /** The font weight of a text type: its tens digit, 1 regular (400) to 5 extra bold (800). */
        @JvmStatic
        fun getTextFontWeightFromTextType(@ZTextViewType type: Int): Int =
            FONT_WEIGHTS[(Math.floorDiv(type, 10)).coerceIn(0, FONT_WEIGHTS.size - 1)]
    }
}
