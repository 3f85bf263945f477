// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils

import android.content.Context
import androidx.annotation.ColorInt
import com.zomato.ui.atomiclib.data.ColorToken

/** Resolves design tokens to colours. */
object ColorTokenResolver {

    /** The colour of [token] in the theme of [context]. */
    @JvmStatic
    @ColorInt
    fun getResolvedColorToken(context: Context?, token: ColorToken): Int = resolveColorToken(context, token)
}
