// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.atom

import android.graphics.Typeface
import android.os.Build
import android.widget.TextView

/** Draws [textView] in the font weight [weight] (100..900; bold from 600 on older systems). */
internal fun applyFontWeight(textView: TextView, weight: Int) {
    val base = textView.typeface ?: Typeface.DEFAULT
    textView.typeface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        Typeface.create(base, weight, false)
    } else {
        Typeface.create(base, if (weight >= 600) Typeface.BOLD else Typeface.NORMAL)
    }
}
