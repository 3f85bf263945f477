// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import com.zomato.ui.atomiclib.R

/**
 * How the status bar looks: [statusBarColorType] tells whether the bar is dark (light icons) or
 * light (dark icons); its colour is [statusBarColorInt] when set, else the resource [statusBarColor].
 */
data class StatusBarConfig(
    val statusBarColorType: StatusBarColorType,
    @ColorRes val statusBarColor: Int,
    @ColorInt val statusBarColorInt: Int? = null
) {

    enum class StatusBarColorType {
        DARK,
        LIGHT
    }

    companion object {
        /** Transparent bar over light content: dark icons. */
        @JvmField
        val TRANSPARENT = StatusBarConfig(StatusBarColorType.LIGHT, R.color.color_transparent)

        /** Transparent bar over dark content: light icons. */
        @JvmField
        val TRANSPARENT_DARK = StatusBarConfig(StatusBarColorType.DARK, R.color.color_transparent)
    }
}
