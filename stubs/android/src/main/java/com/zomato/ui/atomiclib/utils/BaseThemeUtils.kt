// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils

import androidx.appcompat.app.AppCompatDelegate
import com.zomato.ui.atomiclib.AppThemeType

/** Switches the app between the kit's light and dark appearance. */
object BaseThemeUtils {

    /** DARK and LIGHT force that appearance; any other type follows the system setting. */
    @JvmStatic
    fun setBaseAppAppearance(type: AppThemeType) {
        val mode = when (type) {
            AppThemeType.DARK -> AppCompatDelegate.MODE_NIGHT_YES
            AppThemeType.LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
            else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }
        if (AppCompatDelegate.getDefaultNightMode() != mode) AppCompatDelegate.setDefaultNightMode(mode)
    }
}
