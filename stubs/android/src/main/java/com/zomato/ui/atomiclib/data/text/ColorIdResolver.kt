// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data.text

import android.content.Context
import android.util.TypedValue
import androidx.core.content.ContextCompat

/**
 * Turns a colour id given as fallback into a colour Int: theme attributes are looked up in the
 * context's theme, colour resources are read directly. Null for 0 or an unresolvable attribute.
 */
internal fun resolveColorId(context: Context, id: Int): Int? {
    if (id == 0) return null
    val isAttr = try {
        context.resources.getResourceTypeName(id) == "attr"
    } catch (e: Exception) {
        return null
    }
    if (!isAttr) return ContextCompat.getColor(context, id)
    val value = TypedValue()
    if (!context.theme.resolveAttribute(id, value, true)) return null
    return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
}
