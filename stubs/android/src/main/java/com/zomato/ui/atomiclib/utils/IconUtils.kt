// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils

import android.view.View
import androidx.annotation.ColorInt
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.text.ZIconData

/** Shows the glyph and colour of [data]; the view is hidden when there is no glyph. */
fun ZIconFontTextView?.setIconData(data: ZIconData?) {
    this ?: return
    if (data == null || data.text.isEmpty()) {
        visibility = View.GONE
        return
    }
    text = data.text
    setTextColor(data.getIconColor(context))
    visibility = View.VISIBLE
}

/**
 * Shows the glyph of [iconData] in the icon's own colour, else in [defaultColor] (else the view
 * keeps its colour); the view is hidden when the icon has no valid code.
 */
fun ZIconFontTextView?.setIconData(iconData: IconData?, @ColorInt defaultColor: Int? = null) {
    this ?: return
    val glyph = ZIconData.glyphOf(iconData?.code)
    if (glyph == null) {
        visibility = View.GONE
        return
    }
    text = glyph
    (iconData?.color?.let { context.getColorFromData(it) } ?: defaultColor)?.let { setTextColor(it) }
    visibility = View.VISIBLE
}
