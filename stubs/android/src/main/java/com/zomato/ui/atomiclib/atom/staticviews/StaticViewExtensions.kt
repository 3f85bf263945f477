// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.atom.staticviews

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.atom.applyFontWeight
import com.zomato.ui.atomiclib.data.text.ZIconData
import com.zomato.ui.atomiclib.data.text.ZTextData

/** Shows [data]: text, colour, size and weight of its type, line limit and alignment; gone when it has no text. */
fun StaticTextView?.setTextData(data: ZTextData?) {
    this ?: return
    if (data == null || data.text.isEmpty()) {
        visibility = View.GONE
        return
    }
    visibility = View.VISIBLE
    text = data.text
    setTextColor(data.getTextColor(context))
    setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(ZTextView.resolveZTextType(data.type)))
    applyFontWeight(this, ZTextView.getTextFontWeightFromTextType(data.type))
    data.maxLines?.let { maxLines = it }
    val horizontal = when (data.alignment) {
        "center" -> Gravity.CENTER_HORIZONTAL
        "right", "end" -> Gravity.END
        "left", "start" -> Gravity.START
        else -> null
    }
    (data.gravity ?: horizontal?.let { it or Gravity.CENTER_VERTICAL })?.let { gravity = it }
}

/** Shows the glyph of [data] in its colour; gone when there is no glyph. */
fun StaticIconView.setIconData(data: ZIconData?) {
    if (data == null || data.text.isEmpty()) {
        visibility = View.GONE
        return
    }
    visibility = View.VISIBLE
    text = data.text
    setTextColor(data.getIconColor(context))
}
