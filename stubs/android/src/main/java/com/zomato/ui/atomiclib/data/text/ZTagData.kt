// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data.text

import android.content.Context
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import com.zomato.ui.atomiclib.R
import com.zomato.ui.atomiclib.data.TagData
import com.zomato.ui.atomiclib.utils.getColorFromData

/**
 * What a ZTag shows: the tag, the stroke width in px, the background colour attribute and stroke
 * colour resource used when the tag gives none, and the tag type (size step) when the view has none.
 */
class ZTagData private constructor(
    val tagData: TagData?,
    val strokeSize: Int,
    @AttrRes val backgroundColorAttr: Int,
    @ColorRes val strokeColorResID: Int,
    val defaultTagType: Int
) {

    @ColorInt
    fun getBackgroundColor(context: Context): Int? =
        tagData?.bgColorData?.let { context.getColorFromData(it) } ?: resolveColorId(context, backgroundColorAttr)

    @ColorInt
    fun getStrokeColor(context: Context): Int? =
        tagData?.borderColorData?.let { context.getColorFromData(it) } ?: resolveColorId(context, strokeColorResID)

    @ColorInt
    fun getTextColor(context: Context): Int =
        tagData?.titleData?.color?.let { context.getColorFromData(it) }
            ?: resolveColorId(context, R.attr.color_text_default)
            ?: resolveColorId(context, R.color.sushi_grey_900)!!

    companion object {
        @JvmStatic
        fun create(
            tagData: TagData?,
            strokeSize: Int = 0,
            @AttrRes backgroundColorAttr: Int = 0,
            @ColorRes strokeColorResID: Int = 0,
            defaultTagType: Int = 0
        ): ZTagData = ZTagData(tagData, strokeSize, backgroundColorAttr, strokeColorResID, defaultTagType)
    }
}
