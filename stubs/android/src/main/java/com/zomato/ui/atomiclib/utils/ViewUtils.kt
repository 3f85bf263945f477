// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Outline
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.annotation.DimenRes
import androidx.core.view.updatePaddingRelative
import com.bumptech.glide.Glide
import com.zomato.ui.atomiclib.data.MarginConfigData
import com.zomato.ui.atomiclib.data.config.LayoutConfigData
import com.zomato.ui.atomiclib.data.config.SpacingConfigData
import com.zomato.ui.atomiclib.uitracking.TrackingDataProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs
import kotlin.math.roundToInt

private val density: Float
    get() = Resources.getSystem().displayMetrics.density

/** This many dp in pixels. */
fun Int.dpToPX(): Int = (this * density).roundToInt()

/** This many dp in pixels. */
fun Float.dpToPX(): Float = this * density

/** This many dp in pixels. */
fun Number.dpToPXFloat(): Float = toFloat() * density

/** [dp] in pixels. */
fun dpToPXFloat(dp: Float): Float = dp * density

/** [value] dp in whole pixels. */
fun dpToPx(value: Float): Int = (value * density).roundToInt()

/** The width of the display in pixels. */
fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

/** The height of the display in pixels. */
fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

/** The width of this context's display in pixels. */
fun Context.getScreenWidth(): Int = resources.displayMetrics.widthPixels

/** A dimension resource in whole pixels. */
fun Context.getDimensionPixelOffset(@DimenRes id: Int): Int = resources.getDimensionPixelOffset(id)

/** Fades the view in (VISIBLE) or out (then GONE). */
fun View?.animateButtonVisibility(visible: Boolean) {
    this ?: return
    animate().cancel()
    if (visible) {
        if (visibility != View.VISIBLE) {
            alpha = 0f
            visibility = View.VISIBLE
        }
        animate().alpha(1f).setDuration(VISIBILITY_ANIMATION_MS).start()
    } else if (visibility == View.VISIBLE) {
        animate().alpha(0f).setDuration(VISIBILITY_ANIMATION_MS).withEndAction {
            visibility = View.GONE
            alpha = 1f
        }.start()
    }
}

private const val VISIBILITY_ANIMATION_MS = 200L

/** Clips the view to a rectangle whose top corners are rounded by [radius] pixels. */
fun View?.clipTopView(radius: Float) {
    this ?: return
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(0, 0, view.width, view.height + radius.roundToInt(), radius)
        }
    }
    clipToOutline = true
}

/** Clips the view to a rectangle with all corners rounded by [radius], [inset] pixels inside its bounds. */
fun View?.clipView(radius: Float, inset: Int) {
    this ?: return
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(inset, inset, view.width - inset, view.height - inset, radius)
        }
    }
    clipToOutline = true
}

/** Shows the view and animates its height to [customHeight]; [durationForHeight] gives the duration for the distance. */
fun View?.expandToCustomHeight(durationForHeight: (Int) -> Long, customHeight: Int) {
    this ?: return
    visibility = View.VISIBLE
    val startHeight = if (height > 0) height else measuredHeight
    ValueAnimator.ofInt(startHeight, customHeight).apply {
        duration = durationForHeight(abs(customHeight - startHeight))
        addUpdateListener {
            layoutParams = layoutParams?.apply { height = it.animatedValue as Int }
        }
        start()
    }
}

/** The measured height plus the top and bottom margins. */
fun View.getHeightWithMargin(): Int {
    val params = layoutParams as? ViewGroup.MarginLayoutParams
    return measuredHeight + (params?.topMargin ?: 0) + (params?.bottomMargin ?: 0)
}

/** Loads the image at [url] in [scope] and shows it as the view's background. */
fun View?.setBackgroundImage(scope: CoroutineScope, url: String) {
    this ?: return
    val view = this
    scope.launch {
        val drawable: Drawable? = withContext(Dispatchers.IO) {
            try {
                Glide.with(view).load(url).submit().get()
            } catch (e: Exception) {
                null
            }
        }
        if (drawable != null) view.background = drawable
    }
}

/** A round background of [colorInt] with corners of [radius] pixels and a [strokeWidthPx] stroke. */
fun View?.setCircleShape(@ColorInt colorInt: Int, radius: Float, strokeWidthPx: Int, @ColorInt strokeColorInt: Int) {
    this ?: return
    background = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        cornerRadius = radius
        setColor(colorInt)
        setStroke(strokeWidthPx, strokeColorInt)
    }
}

/** An oval background of [backgroundColorInt], stroked when both stroke values are given. */
fun View?.setCircularBackgroundDrawableWithStroke(
    @ColorInt backgroundColorInt: Int,
    @ColorInt strokeColor: Int?,
    strokeWidth: Int?
) {
    this ?: return
    background = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(backgroundColorInt)
        if (strokeColor != null && strokeWidth != null) setStroke(strokeWidth, strokeColor)
    }
}

/** A rectangle of [color] with all corners rounded by [cornerRadius] pixels. */
fun View?.setRoundedRectangleBackgroundDrawable(@ColorInt color: Int, cornerRadius: Float) {
    this ?: return
    background = roundedRect(color, cornerRadius, null, null, 0)
}

/** A rectangle of [color] with all corners rounded by [cornerRadius] pixels. */
fun View?.setRoundedRectangleBackgroundDrawable(@ColorInt color: Int, cornerRadius: Int) {
    this ?: return
    setRoundedRectangleBackgroundDrawable(color, cornerRadius.toFloat())
}

/** A rounded rectangle of [color] with a [strokeWidth] pixel stroke of [strokeColor]. */
fun View?.setRoundedRectangleBackgroundDrawableWithStroke(
    @ColorInt color: Int,
    radius: Float,
    @ColorInt strokeColor: Int,
    strokeWidth: Int
) {
    this ?: return
    background = roundedRect(color, radius, null, strokeColor, strokeWidth)
}

/** A rounded rectangle of [color] with a [strokeWidth] pixel stroke of [strokeColor]. */
fun View?.setRoundedRectangleBackgroundDrawableWithStroke(
    @ColorInt color: Int,
    radius: Int,
    @ColorInt strokeColor: Int,
    strokeWidth: Int
) {
    setRoundedRectangleBackgroundDrawableWithStroke(color, radius.toFloat(), strokeColor, strokeWidth)
}

/** A rectangle of [colorInt] whose corners have the radii [radii] (x, y per corner, from top-left clockwise). */
fun View?.setPartiallyRoundedRectangleBackgroundDrawable(@ColorInt colorInt: Int, radii: FloatArray) {
    this ?: return
    background = roundedRect(colorInt, 0f, radii, null, 0)
}

/** Like [setPartiallyRoundedRectangleBackgroundDrawable], with a [strokeWidth] pixel stroke of [strokeColor]. */
fun View?.setPartiallyRoundedRectangleBackgroundDrawableWithStroke(
    @ColorInt bgColor: Int,
    radii: FloatArray,
    @ColorInt strokeColor: Int,
    strokeWidth: Int
) {
    this ?: return
    background = roundedRect(bgColor, 0f, radii, strokeColor, strokeWidth)
}

/** A stroked rounded rectangle that shows a [rippleColor] ripple when pressed. */
fun View?.setRoundedRectangleBackgroundDrawableWithStrokeAndFeedback(
    @ColorInt bgColor: Int,
    cornerRadii: FloatArray?,
    @ColorInt strokeColor: Int,
    @ColorInt rippleColor: Int,
    strokeWidth: Int
) {
    this ?: return
    val content = roundedRect(bgColor, 0f, cornerRadii, strokeColor, strokeWidth)
    val mask = roundedRect(bgColor, 0f, cornerRadii, null, 0)
    background = RippleDrawable(ColorStateList.valueOf(rippleColor), content, mask)
}

internal fun roundedRect(
    @ColorInt color: Int,
    radius: Float,
    radii: FloatArray?,
    @ColorInt strokeColor: Int?,
    strokeWidth: Int
): GradientDrawable = GradientDrawable().apply {
    shape = GradientDrawable.RECTANGLE
    if (radii != null) cornerRadii = radii else cornerRadius = radius
    setColor(color)
    if (strokeColor != null && strokeWidth > 0) setStroke(strokeWidth, strokeColor)
}

/**
 * Sets how accessibility services treat the view: a View.IMPORTANT_FOR_ACCESSIBILITY_* value, or
 * the kit's [ACCESSIBILITY_READ_AS_ONE] / [ACCESSIBILITY_READ_CHILDREN].
 */
fun View?.setImportanceForAccessibility(mode: Int) {
    this ?: return
    when (mode) {
        ACCESSIBILITY_READ_AS_ONE -> {
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) isScreenReaderFocusable = true
        }
        ACCESSIBILITY_READ_CHILDREN -> {
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) isScreenReaderFocusable = false
        }
        else -> importantForAccessibility = mode
    }
}

/** The view is read as one item, with its own description, not child by child. */
const val ACCESSIBILITY_READ_AS_ONE = 934890

/** The view is not read as one item: it and its children are read one by one. */
const val ACCESSIBILITY_READ_CHILDREN = 934891

/** The text accessibility services read for the view. */
fun View?.setTalkbackText(text: String?) {
    this ?: return
    contentDescription = text
}

/** Places the view within its LinearLayout or FrameLayout parent. */
fun View?.setLayoutGravity(gravity: Int) {
    this ?: return
    when (val params = layoutParams) {
        is LinearLayout.LayoutParams -> params.gravity = gravity
        is FrameLayout.LayoutParams -> params.gravity = gravity
        else -> return
    }
    requestLayout()
}

/** Margins from dimension resources; null keeps a margin as it is, resource 0 (none) sets no margin. */
fun View?.setMargin(
    @DimenRes start: Int? = null,
    @DimenRes top: Int? = null,
    @DimenRes end: Int? = null,
    @DimenRes bottom: Int? = null
) {
    this ?: return
    fun px(@DimenRes id: Int) = if (id == 0) 0 else resources.getDimensionPixelOffset(id)
    setMarginInInt(start?.let(::px), top?.let(::px), end?.let(::px), bottom?.let(::px))
}

/** Margins in pixels; null keeps a margin as it is. */
fun View?.setMarginInInt(start: Int? = null, top: Int? = null, end: Int? = null, bottom: Int? = null) {
    this ?: return
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    start?.let { params.marginStart = it }
    top?.let { params.topMargin = it }
    end?.let { params.marginEnd = it }
    bottom?.let { params.bottomMargin = it }
    layoutParams = params
}

/** Margins in pixels on the left, top, right and bottom; null keeps a margin as it is. */
fun View?.setMarginPixelOffset(
    leftOff: Int? = null,
    topOff: Int? = null,
    rightOff: Int? = null,
    bottomOff: Int? = null
) {
    this ?: return
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    leftOff?.let { params.leftMargin = it }
    topOff?.let { params.topMargin = it }
    rightOff?.let { params.rightMargin = it }
    bottomOff?.let { params.bottomMargin = it }
    layoutParams = params
}

/** Margins in dp; null keeps a margin as it is. */
fun View?.setMarginData(data: MarginConfigData) {
    this ?: return
    setMarginInInt(
        data.startMargin?.dpToPX(),
        data.topMargin?.dpToPX(),
        data.endMargin?.dpToPX(),
        data.bottomMargin?.dpToPX()
    )
}

/** Paddings from dimension resources; null keeps a padding as it is. */
fun View?.setPaddingDimens(
    @DimenRes start: Int? = null,
    @DimenRes top: Int? = null,
    @DimenRes end: Int? = null,
    @DimenRes bottom: Int? = null
) {
    this ?: return
    setPaddingInInt(
        start?.let { resources.getDimensionPixelOffset(it) },
        top?.let { resources.getDimensionPixelOffset(it) },
        end?.let { resources.getDimensionPixelOffset(it) },
        bottom?.let { resources.getDimensionPixelOffset(it) }
    )
}

/** Paddings in pixels; null keeps a padding as it is. */
fun View?.setPaddingInInt(start: Int? = null, top: Int? = null, end: Int? = null, bottom: Int? = null) {
    this ?: return
    updatePaddingRelative(
        start = start ?: paddingStart,
        top = top ?: paddingTop,
        end = end ?: paddingEnd,
        bottom = bottom ?: paddingBottom
    )
}

/** The paddings of [data] (dimension resources, 0 for none); null keeps the paddings. */
fun View?.setPaddingFromLayoutConfigData(data: LayoutConfigData?) {
    this ?: return
    data ?: return
    setPaddingInInt(
        dimenOrZero(data.paddingStart),
        dimenOrZero(data.paddingTop),
        dimenOrZero(data.paddingEnd),
        dimenOrZero(data.paddingBottom)
    )
}

/** The margins of [data] (dimension resources, 0 for none); null keeps the margins. */
internal fun View.setMarginFromLayoutConfig(data: LayoutConfigData?) {
    data ?: return
    setMarginInInt(
        dimenOrZero(data.marginStart),
        dimenOrZero(data.marginTop),
        dimenOrZero(data.marginEnd),
        dimenOrZero(data.marginBottom)
    )
}

private fun View.dimenOrZero(@DimenRes id: Int): Int = if (id != 0) resources.getDimensionPixelOffset(id) else 0

/** Paddings in dp; a null value (or null data) keeps a padding as it is. */
fun View?.setPaddingFromSpacingConfigData(data: SpacingConfigData?) {
    this ?: return
    data ?: return
    setPaddingInInt(
        data.startPadding?.dpToPX(),
        data.topPadding?.dpToPX(),
        data.endPadding?.dpToPX(),
        data.bottomPadding?.dpToPX()
    )
}

/**
 * Runs [onClick] on taps, first reading the tracking data of the tapped element through
 * [trackingDataGetter] (at tap time, so it is current) and writing it to the click log.
 */
fun View?.setOnClickListenerWithTracking(
    trackingDataGetter: () -> TrackingDataProvider?,
    onClick: (View) -> Unit
) {
    this ?: return
    setOnClickListener { view ->
        trackingDataGetter()?.let { Log.d(CLICK_TRACKING_TAG, "click on ${view.javaClass.simpleName}: $it") }
        onClick(view)
    }
}

private const val CLICK_TRACKING_TAG = "AtomicUiKitClicks"
