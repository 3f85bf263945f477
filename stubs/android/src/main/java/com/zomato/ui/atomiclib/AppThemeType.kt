// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib

/** The app appearance a screen asks for. */
enum class AppThemeType {
    DEFAULT,
    LIGHT,
    DARK,
    GREEN
}
