// Stand-in for the outside design-system library com.zomato.sushilib (not served by any registry): written from this project's callers.
package com.zomato.sushilib.utils.theme

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Resolves colours against a context's current theme.
 */
object ResourceThemeResolver {

    /**
     * The colour of colorRes for context's theme; transparent when there is no context.
     */
    fun getColor(context: Context?, @ColorRes colorRes: Int): Int {
        context ?: return Color.TRANSPARENT
        return ContextCompat.getColor(context, colorRes)
    }

    /**
     * The colour the theme of context assigns to attr (a colour value or a colour resource);
     * transparent when the theme does not define it.
     */
    fun getThemedColorFromAttr(context: Context, @AttrRes attr: Int): Int {
        val value = TypedValue()
        if (!context.theme.resolveAttribute(attr, value, true)) return Color.TRANSPARENT
        return if (value.resourceId != 0) {
            ContextCompat.getColor(context, value.resourceId)
        } else {
            value.data
        }
    }
}
