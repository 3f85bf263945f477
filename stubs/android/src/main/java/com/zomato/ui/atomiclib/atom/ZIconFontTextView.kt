// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.atom

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/** Shows one icon glyph (see utils.setIconData), centred. */
open class ZIconFontTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        if (attrs == null) gravity = Gravity.CENTER
        includeFontPadding = false
    }
}
