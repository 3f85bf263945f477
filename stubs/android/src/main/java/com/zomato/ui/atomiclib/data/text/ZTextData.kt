// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data.text

import android.content.Context
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import com.zomato.ui.atomiclib.R
import com.zomato.ui.atomiclib.annotations.ZTextViewType
import com.zomato.ui.atomiclib.utils.getColorFromData
import com.zomato.ui.atomiclib.utils.getTextSizeFromData

/**
 * What a ZTextView shows: the text, its text type (size and weight, see [ZTextViewType]) and
 * how its colour is found: the data's own colour, else [colorAttr] from the theme, else
 * [defaultTextColor] (a colour resource or a theme attribute).
 */
class ZTextData private constructor(
    @ZTextViewType val type: Int,
    val textData: TextData?,
    val text: CharSequence,
    val maxLines: Int?,
    val alignment: String?,
    val gravity: Int?,
    @AttrRes val colorAttr: Int,
    val defaultTextColor: Int,
    val isMarkdown: Boolean,
    val isSelectable: Boolean
) {

    @ColorInt
    fun getTextColor(context: Context): Int {
        return textData?.color?.let { context.getColorFromData(it) }
            ?: resolveColorId(context, colorAttr)
            ?: resolveColorId(context, defaultTextColor)
            ?: resolveColorId(context, R.attr.color_text_default)
            ?: resolveColorId(context, R.color.sushi_grey_900)!!
    }

    companion object {

        /**
         * [text] is shown when [textData] has none; [maxLines], [alignment] and [isMarkdown]
         * given here win over the data's own.
         */
        @JvmStatic
        fun create(
            @ZTextViewType type: Int,
            textData: TextData? = null,
            text: String? = null,
            maxLines: Int? = null,
            alignment: String? = null,
            gravity: Int? = null,
            font: TextSizeData? = null,
            @AttrRes colorAttr: Int = 0,
            @ColorRes defaultTextColor: Int = 0,
            isMarkdown: Boolean = false,
            isSelectable: Boolean = false
        ): ZTextData {
            val resolvedFont = (font ?: textData?.font)?.takeIf { !it.textSize.isNullOrEmpty() }
            return ZTextData(
                type = resolvedFont?.let { getTextSizeFromData(it) } ?: type,
                textData = textData,
                text = textData?.text ?: text ?: "",
                maxLines = maxLines ?: textData?.maxLines,
                alignment = alignment ?: textData?.alignment,
                gravity = gravity,
                colorAttr = colorAttr,
                defaultTextColor = defaultTextColor,
                isMarkdown = isMarkdown || textData?.isMarkdown == 1,
                isSelectable = isSelectable
            )
        }
    }
}
