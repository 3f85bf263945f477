// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils

// The forms of this package's extension functions that take the receiver as their first
// argument, as many callers use them. They compile to the same JVM methods as the extensions,
// so they live in this file (its own facade class) and hand over to the extensions.

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.DimenRes
import com.zomato.ui.atomiclib.annotations.ZTextViewType
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.config.LayoutConfigData
import com.zomato.ui.atomiclib.data.config.SpacingConfigData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextSizeData
import com.zomato.ui.atomiclib.data.text.ZIconData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.uitracking.TrackingDataProvider

fun <T> getSafely(list: List<T>?, index: Int): T? = list.getSafely(index)

/** dp in pixels. */
fun dpToPX(dp: Int): Int = dp.dpToPX()

/** dp in pixels. */
fun dpToPX(dp: Float): Float = dp.dpToPX()

fun getScreenWidth(context: Context): Int = context.getScreenWidth()

fun getDimensionPixelOffset(context: Context, @DimenRes id: Int): Int = context.getDimensionPixelOffset(id)

@ColorInt
fun getColorFromData(context: Context?, colorData: ColorData?): Int? = context?.getColorFromData(colorData)

@ColorInt
fun getColorFromDataWithTransparency(context: Context?, colorData: ColorData?): Int? =
    context?.getColorFromDataWithTransparency(colorData)

@ColorInt
fun getResolvedColorToken(context: Context?, token: ColorToken): Int = context.getResolvedColorToken(token)

@ZTextViewType
fun getTextSizeFromData(data: TextSizeData): Int = data.getTextSizeFromData()

fun setTextData(view: ZTextView?, data: ZTextData?) = view.setTextData(data)

fun setTextDataWithMarkdown(
    view: ZTextView?,
    data: ZTextData?,
    shouldEnableMarkdown: Boolean = true,
    markdownVersion: Int? = null
) = view.setTextDataWithMarkdown(data, isMarkdownEnabled = shouldEnableMarkdown, markdownVersion = markdownVersion)

fun setIconData(view: ZIconFontTextView?, data: ZIconData?) = view.setIconData(data)

fun setIconData(view: ZIconFontTextView?, iconData: IconData?, @ColorInt textColor: Int? = null) =
    view.setIconData(iconData, textColor)

fun setImageData(view: ImageView?, data: ImageData?) = view.setImageData(data)

fun clipTopView(view: View?, radius: Float) {
    view?.clipTopView(radius)
}

fun clipView(view: View?, radius: Float, inset: Int) {
    view?.clipView(radius, inset)
}

fun setImportanceForAccessibility(view: View?, mode: Int) {
    view?.setImportanceForAccessibility(mode)
}

fun setMargin(
    view: View?,
    @DimenRes start: Int? = null,
    @DimenRes top: Int? = null,
    @DimenRes end: Int? = null,
    @DimenRes bottom: Int? = null
) {
    view?.setMargin(start, top, end, bottom)
}

/** The margins of [data] (dimension resources, 0 for none); null keeps the margins. */
fun setMarginFromLayoutConfigData(view: View?, data: LayoutConfigData?) {
    view?.setMarginFromLayoutConfig(data)
}

fun setPaddingFromLayoutConfigData(view: View?, data: LayoutConfigData?) {
    view?.setPaddingFromLayoutConfigData(data)
}

fun setPaddingFromSpacingConfigData(view: View?, data: SpacingConfigData?) {
    view?.setPaddingFromSpacingConfigData(data)
}

fun setRoundedRectangleBackgroundDrawable(view: View?, @ColorInt color: Int, cornerRadius: Float) {
    view?.setRoundedRectangleBackgroundDrawable(color, cornerRadius)
}

fun setRoundedRectangleBackgroundDrawable(view: View?, @ColorInt color: Int, cornerRadius: Int) {
    view?.setRoundedRectangleBackgroundDrawable(color, cornerRadius)
}

fun setRoundedRectangleBackgroundDrawableWithStroke(
    view: View?,
    @ColorInt color: Int,
    radius: Float,
    @ColorInt strokeColor: Int,
    strokeWidth: Int
) = view.setRoundedRectangleBackgroundDrawableWithStroke(color, radius, strokeColor, strokeWidth)

fun setCircularBackgroundDrawableWithStroke(
    view: View?,
    @ColorInt backgroundColorInt: Int,
    @ColorInt strokeColor: Int?,
    strokeWidth: Int?
) = view.setCircularBackgroundDrawableWithStroke(backgroundColorInt, strokeColor, strokeWidth)

fun setPartiallyRoundedRectangleBackgroundDrawableWithStroke(
    view: View?,
    @ColorInt backgroundColor: Int,
    cornerRadius: FloatArray,
    @ColorInt strokeColor: Int,
    strokeWidth: Int
) = view.setPartiallyRoundedRectangleBackgroundDrawableWithStroke(backgroundColor, cornerRadius, strokeColor, strokeWidth)

fun setOnClickListenerWithTracking(
    view: View?,
    trackingDataGetter: () -> TrackingDataProvider?,
    onClick: (View) -> Unit
) {
    view?.setOnClickListenerWithTracking(trackingDataGetter, onClick)
}
