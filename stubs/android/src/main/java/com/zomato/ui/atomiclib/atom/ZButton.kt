// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.atom

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DimenRes
import com.google.android.material.button.MaterialButton
import com.zomato.ui.atomiclib.R
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.text.ZIconData
import com.zomato.ui.atomiclib.utils.getColorFromData
import com.zomato.ui.atomiclib.utils.getTextSizeFromData

/**
 * The kit's button. A ButtonData picks its text, its style ("solid" filled, "outline" stroked,
 * "text" bare), its size ("small", "medium", "large"), its colours and the icon glyphs put
 * before and after the text.
 */
open class ZButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.materialButtonStyle
) : MaterialButton(context, attrs, defStyleAttr) {

    private var buttonType: String = TYPE_SOLID

    init {
        isAllCaps = false
    }

    fun setButtonData(data: ButtonData?) {
        data ?: return
        buttonType = data.type ?: TYPE_SOLID
        val size = data.size ?: SIZE_MEDIUM
        val textType = data.font?.takeIf { !it.textSize.isNullOrEmpty() }?.let { getTextSizeFromData(it) }
            ?: when (size) {
                SIZE_SMALL -> 22
                SIZE_LARGE -> 25
                else -> 24
            }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(ZTextView.resolveZTextType(textType)))
        setTextFontWeight(ZTextView.getTextFontWeightFromTextType(textType))
        minHeight = resources.getDimensionPixelOffset(
            when (size) {
                SIZE_SMALL -> R.dimen.atomiclib_button_height_small
                SIZE_LARGE -> R.dimen.atomiclib_button_height_large
                else -> R.dimen.atomiclib_button_height_medium
            }
        )
        minimumHeight = minHeight
        text = buildString {
            ZIconData.glyphOf(data.prefixIcon?.code)?.let { append(it).append(' ') }
            append(data.text.orEmpty())
            ZIconData.glyphOf(data.suffixIcon?.code)?.let { append(' ').append(it) }
        }

        val themeColor = resolveThemeColor()
        val color = data.color?.let { context.getColorFromData(it) }
        val bgColor = data.bgColor?.let { context.getColorFromData(it) }
        val borderColor = data.borderColor?.let { context.getColorFromData(it) }
        strokeWidth = 0
        when (buttonType) {
            TYPE_OUTLINE -> {
                backgroundTintList = ColorStateList.valueOf(bgColor ?: Color.TRANSPARENT)
                setTextColor(color ?: themeColor)
                strokeWidth = resources.getDimensionPixelOffset(R.dimen.border_stroke_width)
                setStrokeColor(borderColor ?: color ?: themeColor)
            }
            TYPE_TEXT -> {
                backgroundTintList = ColorStateList.valueOf(bgColor ?: Color.TRANSPARENT)
                setTextColor(color ?: themeColor)
            }
            else -> {
                backgroundTintList = ColorStateList.valueOf(bgColor ?: themeColor)
                setTextColor(color ?: Color.WHITE)
                borderColor?.let {
                    strokeWidth = resources.getDimensionPixelOffset(R.dimen.border_stroke_width)
                    setStrokeColor(it)
                }
            }
        }
    }

    /** As [setButtonData]; the button is gone while [data] has no text. */
    fun setButtonDataWithVisibility(data: ButtonData?) {
        if (data == null || data.text.isNullOrEmpty()) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        setButtonData(data)
    }

    /** As [setButtonDataWithVisibility], with [iconPadding] between the icons and the text. */
    fun setButtonDataWithVisibility(data: ButtonData?, @DimenRes iconPadding: Int) {
        setButtonDataWithVisibility(data)
        compoundDrawablePadding = resources.getDimensionPixelOffset(iconPadding)
    }

    /** The main colour: the fill of a solid button, the text (and stroke) of the others. */
    fun setButtonColor(@ColorInt color: Int) {
        when (buttonType) {
            TYPE_OUTLINE -> {
                setTextColor(color)
                setStrokeColor(color)
            }
            TYPE_TEXT -> setTextColor(color)
            else -> backgroundTintList = ColorStateList.valueOf(color)
        }
    }

    fun setStrokeColor(@ColorInt color: Int) {
        if (strokeWidth == 0) strokeWidth = resources.getDimensionPixelOffset(R.dimen.border_stroke_width)
        strokeColor = ColorStateList.valueOf(color)
    }

    fun setTextFontWeight(weight: Int) {
        applyFontWeight(this, weight)
    }

    private fun resolveThemeColor(): Int {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(R.attr.themeColor500, value, true)) {
            if (value.resourceId != 0) context.getColor(value.resourceId) else value.data
        } else {
            context.getColor(R.color.sushi_red_500)
        }
    }

    companion object {
        const val TYPE_SOLID = "solid"
        const val TYPE_OUTLINE = "outline"
        const val TYPE_TEXT = "text"
        const val SIZE_SMALL = "small"
        const val SIZE_MEDIUM = "medium"
        const val SIZE_LARGE = "large"
    }
}
