// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.init.AtomicUiKit
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * The colour [colorData] stands for: its design token, else its hex value, else its palette
 * colour (the nearest shade the palette has); scaled by its alpha. Null when nothing resolves.
 */
@ColorInt
fun Context.getColorFromData(colorData: ColorData?): Int? = resolveColorData(this, colorData, false)

/** Like [getColorFromData], also applying the data's transparency. */
@ColorInt
fun Context.getColorFromDataWithTransparency(colorData: ColorData?): Int? = resolveColorData(this, colorData, true)

/** The colour of a design token in this context's theme. */
@ColorInt
fun Context?.getResolvedColorToken(token: ColorToken): Int = resolveColorToken(this, token)

/** [colorInt] with its opacity set to [alpha] (0 transparent .. 1 opaque). */
@ColorInt
fun Context.getColourWithAlpha(@ColorInt colorInt: Int, alpha: Double): Int =
    ColorUtils.setAlphaComponent(colorInt, (alpha.coerceIn(0.0, 1.0) * 255).roundToInt())

/** The colour a theme attribute of [context] points at; 0 when the theme does not set it. */
@ColorInt
fun getColorFromAttr(context: Context, @AttrRes attr: Int): Int {
    val value = TypedValue()
    if (!context.theme.resolveAttribute(attr, value, true)) return 0
    return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
}

@ColorInt
internal fun resolveColorToken(context: Context?, token: ColorToken): Int =
    if (context != null) ContextCompat.getColor(context, token.colorRes) else AtomicUiKit.getColor(token.colorRes)

@ColorInt
internal fun resolveColorData(context: Context, colorData: ColorData?, applyTransparency: Boolean): Int? {
    colorData ?: return null
    val night = (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
        Configuration.UI_MODE_NIGHT_YES
    val bucket = if (night) colorData.darkBucket ?: colorData.bucket else colorData.bucket
    val hex = if (night) colorData.darkHex ?: colorData.hex else colorData.hex
    var color = bucket?.token?.let { resolveColorToken(context, it) }
        ?: hex?.let { parseHexColor(it) }
        ?: paletteColor(context, colorData.color, colorData.shade)
        ?: return null
    colorData.alpha?.let { color = scaleAlpha(color, it) }
    if (applyTransparency) {
        colorData.transparency?.let { color = scaleAlpha(color, 1.0 - it) }
    }
    return color
}

private fun scaleAlpha(@ColorInt color: Int, factor: Double): Int =
    ColorUtils.setAlphaComponent(color, (Color.alpha(color) * factor.coerceIn(0.0, 1.0)).roundToInt())

private fun parseHexColor(hex: String): Int? {
    val value = hex.trim()
    return try {
        Color.parseColor(if (value.startsWith("#")) value else "#$value")
    } catch (e: IllegalArgumentException) {
        null
    }
}

private val PALETTE_SHADES = listOf("050", "100", "200", "300", "400", "500", "600", "700", "800", "900")

/**
 * A palette colour such as ("red", "500"): the kit colour sushi_red_500, or the nearest shade of
 * red the palette has. "theme" reads the theme's themeColor<shade> attribute (red when the theme
 * has none); a name without a shade (black, white) is sushi_<name>.
 */
private fun paletteColor(context: Context, name: String?, shade: String?): Int? {
    val colorName = name?.trim()?.lowercase()?.takeIf { it.isNotEmpty() } ?: return null
    val resources = context.resources
    val packageName = context.packageName
    if (colorName == "theme") {
        val attr = resources.getIdentifier("themeColor${shade ?: "500"}", "attr", packageName)
        if (attr != 0) getColorFromAttr(context, attr).takeIf { it != 0 }?.let { return it }
        return paletteColor(context, "red", shade)
    }
    if (shade.isNullOrEmpty()) {
        val id = resources.getIdentifier("sushi_$colorName", "color", packageName)
        return if (id != 0) ContextCompat.getColor(context, id) else null
    }
    val wanted = shade.toIntOrNull() ?: return null
    for (candidate in PALETTE_SHADES.sortedBy { abs(it.toInt() - wanted) }) {
        val id = resources.getIdentifier("sushi_${colorName}_$candidate", "color", packageName)
        if (id != 0) return ContextCompat.getColor(context, id)
    }
    return null
}
