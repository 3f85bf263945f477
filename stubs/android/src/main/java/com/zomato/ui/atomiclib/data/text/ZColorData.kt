// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data.text

import android.content.Context
import androidx.annotation.ColorInt
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.utils.getColorFromData

/** A colour ready to be resolved against a view's context. */
class ZColorData private constructor(val colorData: ColorData?) {

    @ColorInt
    fun getColor(context: Context): Int? = colorData?.let { context.getColorFromData(it) }

    companion object {
        @JvmStatic
        fun create(colorData: ColorData?): ZColorData = ZColorData(colorData)
    }
}
