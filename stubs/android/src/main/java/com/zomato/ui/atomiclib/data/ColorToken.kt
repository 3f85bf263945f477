// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data

import androidx.annotation.ColorRes
import com.zomato.ui.atomiclib.R

/** Design tokens of the colour system, each backed by a palette colour of the kit. */
enum class ColorToken(@ColorRes val colorRes: Int) {
    COLOR_BACKGROUND_PRIMARY(R.color.sushi_white),
    COLOR_BACKGROUND_SECONDARY(R.color.sushi_grey_050),
    COLOR_BASE_BLUE_500(R.color.sushi_blue_500),
    COLOR_BASE_GREY_100(R.color.sushi_grey_100),
    COLOR_BASE_TRANSPARENT(R.color.color_transparent),
    COLOR_BASE_WHITE(R.color.sushi_white),
    COLOR_BORDER_BRAND(R.color.sushi_red_500),
    COLOR_BORDER_INTENSE(R.color.sushi_grey_400),
    COLOR_BORDER_SUBTLE(R.color.sushi_grey_200),
    COLOR_BUTTON_BACKGROUND_DISABLED(R.color.sushi_grey_300),
    COLOR_BUTTON_PRIMARY_LABEL(R.color.sushi_white),
    COLOR_SURFACE_ACCENT_BLUE(R.color.sushi_blue_050),
    COLOR_SURFACE_ACCENT_YELLOW(R.color.atomiclib_surface_accent_yellow),
    COLOR_SURFACE_BRAND(R.color.sushi_red_500),
    COLOR_SURFACE_ELEVATED(R.color.sushi_white),
    COLOR_SURFACE_INSET_INTENSE(R.color.sushi_grey_200),
    COLOR_SURFACE_PRIMARY(R.color.sushi_white),
    COLOR_TEXT_ACCENT_YELLOW_INTENSE(R.color.sushi_yellow_900),
    COLOR_TEXT_DEFAULT(R.color.sushi_grey_900),
    COLOR_TEXT_PRIMARY(R.color.sushi_grey_800),
    COLOR_TEXT_QUATERNARY(R.color.sushi_grey_500)
}
