// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data.text

import android.content.Context
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import com.zomato.ui.atomiclib.R
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.init.AtomicUiKit
import com.zomato.ui.atomiclib.utils.getColorFromData

/**
 * What a ZIconFontTextView shows: the glyph [text] of the icon font and how its colour is found:
 * the icon's own colour, else [defaultColorAttr] from the theme, else the resource [colorRes].
 */
class ZIconData private constructor(
    val iconData: IconData?,
    val text: String,
    @ColorRes val colorRes: Int,
    @AttrRes val defaultColorAttr: Int
) {

    @ColorInt
    fun getIconColor(context: Context): Int {
        return iconData?.color?.let { context.getColorFromData(it) }
            ?: resolveColorId(context, defaultColorAttr)
            ?: resolveColorId(context, colorRes)
            ?: resolveColorId(context, R.attr.color_icon_default)
            ?: resolveColorId(context, R.color.sushi_grey_900)!!
    }

    companion object {

        /**
         * The glyph of a hex code point such as "E8FE", or null when it is no valid code. No font here has the
         * maker's icons, which sit in the private use area: such a code shows the kit's plain glyph of the icon that
         * its caller names (the chat header's back icon, "E804"), any other one a plain solid square.
         */
        @JvmStatic
        fun glyphOf(code: String?): String? {
            val codePoint = code?.trim()?.toIntOrNull(16) ?: return null
            if (!Character.isValidCodePoint(codePoint)) return null
            if (Character.getType(codePoint) == Character.PRIVATE_USE.toInt()) {
                return AtomicUiKit.getString(if (codePoint == 0xE804) R.string.icon_font_back else R.string.icon_font_square_box)
            }
            return String(Character.toChars(codePoint))
        }

        /** [backupFont] is the glyph text shown when [iconData] has no usable code. */
        @JvmStatic
        fun create(
            iconData: IconData? = null,
            backupFont: String? = null,
            @ColorRes colorRes: Int = 0,
            @AttrRes defaultColorAttr: Int = 0
        ): ZIconData = ZIconData(
            iconData = iconData,
            text = glyphOf(iconData?.code) ?: backupFont ?: "",
            colorRes = colorRes,
            defaultColorAttr = defaultColorAttr
        )
    }
}
