/*
 * Top-level Kotlin extension helpers for the chat UI. They cover lifecycle-guarded toasts,
 * soft-keyboard control, view sizing and backgrounds, link handling in text views and spannables,
 * bubble colours and padding chosen by owner type, pill width sizing, byte-size formatting, reveal
 * and rotate animations, touch handling for scrollable inputs and null-safe let helpers. Colour
 * and padding lookups go through ChatUiKit and its optional chatUiInitInterface, so results depend
 * on that being set up. The only shared state is the precompiled urlPattern and the top-level
 * values that read resources when first loaded. linkifyMarkdown adds clickable links and
 * removeLinkify strips them and the movement method again.
 */
package com.zomato.chatsdk.chatuikit.helpers

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.ColorFilter
import android.text.InputType
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.TypedValue
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.RotateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.Dimension
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.util.Pair
import androidx.core.view.isGone
import androidx.fragment.app.Fragment

import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.atoms.ChatInputTextField
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.chatuikit.data.OwnerType
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.snippets.ChatBubbleBackground
import com.zomato.sushilib.utils.theme.ResourceThemeResolver
import com.zomato.ui.atomiclib.annotations.ZTextViewType
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.init.AtomicUiKit
import com.zomato.ui.atomiclib.snippets.bubble.BaseBubbleSnippet
import com.zomato.ui.atomiclib.utils.setCircularBackgroundDrawableWithStroke
import com.zomato.ui.atomiclib.utils.setRoundedRectangleBackgroundDrawableWithStroke
import com.zomato.ui.atomiclib.utils.setTextDataWithMarkdown
import com.zomato.ui.lib.organisms.snippets.inputTextField.BaseInputTextFieldSnippet

import java.util.regex.Pattern

import kotlin.math.ceil
import kotlin.math.hypot
import kotlin.math.roundToInt

const val TEXT_LENGTH_BEFORE_READ_MORE_BUTTON = 512

const val LAYOUT_TO_SCREEN_WIDTH_RATIO = 0.75f

/**
 * Duration in milliseconds shared by startCircularReveal and exitCircularReveal, and used as the
 * default duration for rotateFromCenter.
 */
const val CIRCULAR_REVEAL_DURATION = 200L

/**
 * The width in raw pixels from the current display metrics; the pill and image sizing helpers
 * below derive their widths from it.
 */
val Context.screenWidth: Int get() = resources.displayMetrics.widthPixels

val Context.screenHeight: Int get() = resources.displayMetrics.heightPixels

@Suppress("DEPRECATION")
fun Fragment.onBackPressed() {
    activity?.onBackPressed()
}

/**
 * The toast is shown only when the activity is neither finishing nor destroyed, so a late callback
 * does not post a toast for a dead window.
 */
fun Activity.showToast(message: String?, duration: Int = Toast.LENGTH_SHORT) {
    if (!isFinishing and !isDestroyed) {
        Toast.makeText(this, message, duration).show()
    }
}

/**
 * Checks that the fragment is attached before looking up its host activity, then applies the same
 * finishing and destroyed guard before using the fragment's context.
 */
fun Fragment.showToast(message: String?, duration: Int = Toast.LENGTH_SHORT) {
    if (isAdded) {
        activity?.let { fragmentActivity ->
            if (!fragmentActivity.isFinishing and !fragmentActivity.isDestroyed) {
                Toast.makeText(context, message, duration).show()
            }
        }
    }
}

/**
 * Fits a possibly fractional number of items across the screen. For example, a 1080 px width with
 * 2.5 items and 16 px spacing gives ceil(2.5)=3 gaps: (1080 - 48 - 8) / 2.5 = 409.6 px per item,
 * so a partial item peeks at the edge.
 */
fun Context.getLocalImageItemSize(numberOfItemsToDisplay: Float, inBetweenSpacing: Float): Float =
        (screenWidth - ceil(numberOfItemsToDisplay) * inBetweenSpacing - inBetweenSpacing / 2) / numberOfItemsToDisplay

/**
 * Adds a fresh Pair only when both the view and the title are non-null and returns add's result.
 * If either part is null, nothing is added and false is returned.
 */
fun MutableList<Pair<View?, String?>?>.addWithoutNullValues(item: Pair<View?, String?>) =
        item.first?.let { view ->
            item.second?.let { title ->
                add(Pair(view, title))
            }
        } ?: false

/**
 * Only the alpha channel is scaled. For example, alpha 200 with factor 0.5 rounds to 100, while
 * red, green and blue stay unchanged.
 */
@ColorInt
fun adjustAlpha(@ColorInt color: Int, factor: Double): Int {
    val alpha = (Color.alpha(color) * factor).roundToInt()
    val red = Color.red(color)
    val green = Color.green(color)
    val blue = Color.blue(color)
    return Color.argb(alpha, red, green, blue)
}

/**
 * Asks for an implicit show through InputMethodManager. A null context or a missing service does
 * nothing, and any exception is logged instead of thrown.
 */
fun View.showKeyboard(context: Context?) {
    try {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    } catch (ex: Exception) {
        AtomicUiKit.logException(ex)
    }
}

/**
 * Delegates through the host activity's decor root view, because hideSoftInputFromWindow only
 * needs a token from any view in that window.
 */
fun Fragment?.hideKeyboard(context: Context?) {
    this?.activity?.hideKeyboard(context)
}

fun Activity.hideKeyboard(context: Context?) {
    window.decorView.rootView.hideKeyboard(context)
}

/**
 * Walks the ContextWrapper chain through baseContext until an Activity is found. It returns null
 * when the chain ends in a non-wrapper context or the receiver is null.
 */
fun Context?.getActivity(): Context? {
    var context = this
    while (context is ContextWrapper) {
        if (context is Activity) {
            return context
        }
        context = context.baseContext
    }
    return null
}

/**
 * Hides the keyboard attached to this view's window token with no flags, and logs failures rather
 * than throwing them.
 */
fun View.hideKeyboard(context: Context?) {
    try {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(windowToken, 0)
    } catch (ex: Exception) {
        AtomicUiKit.logException(ex)
    }
}

/**
 * Enables the view-level haptic flag first so the keyboard-tap feedback request is not rejected by
 * this view.
 */
fun View.setHapticFeedback() {
    isHapticFeedbackEnabled = true
    performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
}

/**
 * Changes the height on the existing layout params only when it differs. Unlike
 * setViewLayoutHeight, it does not reassign layoutParams, so it does not itself request a layout.
 */
fun View.setLayoutHeight(height: Int) {
    layoutParams?.run {
        if (this.height != height) {
            this.height = height
        }
    }
}


/**
 * Resolves the colour resource against the view's context, which is null for a null view, then
 * draws a plain circle with no stroke.
 */
fun View?.setCircularBackgroundFromColorRes(@ColorRes color: Int) {
    val circularBgColor = ResourceThemeResolver.getColor(this?.context, color)
    setCircularBackgroundFromColorInt(circularBgColor)
}

fun View?.setCircularBackgroundFromColorInt(@ColorInt color: Int) {
    setCircularBackground(color = color, strokeColor = null, strokeWidth = null)
}

/**
 * The default strokeWidth resource matters only when a caller passes a strokeColor.
 * setCircularBackgroundFromColorInt passes null for both.
 */
fun View?.setCircularBackground(@ColorInt color: Int, @ColorInt strokeColor: Int? = null,
                                @DimenRes strokeWidth: Int? = R.dimen.border_stroke_width) {
    setCircularBackgroundDrawableWithStroke(color, strokeColor, strokeWidth)
}

/**
 * The stroke defaults to the fill colour, so the border blends in. The corner radius is resolved
 * as a float dimension and the stroke width as a pixel offset.
 */
fun View?.setRectangularBackground(
        @ColorInt bgColor: Int, @DimenRes cornerRadius: Int = R.dimen.size_20,
        @ColorInt strokeColor: Int = bgColor, @DimenRes strokeWidth: Int = R.dimen.border_stroke_width
) {
    if (this == null) return

    // Create a drawable programmatically
    setRoundedRectangleBackgroundDrawableWithStroke(this, bgColor, ChatUiKit.getDimension(cornerRadius), strokeColor, ChatUiKit.getDimensionPixelOffset(strokeWidth))
}

@Suppress("DEPRECATION")
fun TextView.linkifyMarkdown(@ColorInt linkColor: Int? = null,
                             defaultLinkColor: Int? = ChatUiKit.getAccentColor(context),
                             runLinkify: Boolean = true) {
    movementMethod = LinkMovementMethod.getInstance()
    if (runLinkify) {
        try {
            Linkify.addLinks(this, Linkify.PHONE_NUMBERS or Linkify.ALL)
            Linkify.addLinks(this, urlPattern, null)
        } catch (e: Exception) {
            ChatUiKit.logChatException(e)
        }
    }
    (linkColor ?: defaultLinkColor)?.let {
        setLinkTextColor(it)
    }
}

/**
 * SRC_ATOP paints the colour only over the drawable's existing pixels, so its shape and
 * transparency are kept while its colour is replaced.
 */
fun getAtopColorFilter(@ColorInt color: Int): ColorFilter? =
        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP)

private val urlPattern =
        Pattern.compile("""[a-zA-Z][a-zA-Z0-9+\-.]*://[^\s<>"',)]+""")

/**
 * The icon is hidden when read status is explicitly turned off, or when the data or its delivery
 * status is missing. Otherwise the icon-font glyph and its colour are set and the icon is shown.
 */
fun ZIconFontTextView.setDeliveryStatusWithVisibility(bubbleData: BaseBubbleData?) {
    if (bubbleData?.shouldShowReadStatus == false) {
        isGone = true
        return
    }
    val deliveryStatus = bubbleData?.deliveryStatus
    if (bubbleData == null || deliveryStatus == null) {
        isGone = true
        return
    }
    text = ChatUiKit.getString(deliveryStatus.deliveryIcon)
    setTextColor(getDeliveryStatusColor(deliveryStatus, bubbleData.deliveryStatusColor, context))
    isGone = false
}

/**
 * Sets bubbleColor's path to BUBBLE_BG in place on the shared ColorData before each lookup. The
 * same resolved colour is used both as the drawable's atop filter and through setBgColor, and the
 * shadow comes from the stroke colour.
 */
fun ChatBubbleBackground.setBubbleColor(baseBubbleData: BaseBubbleData?) {
    val owner = baseBubbleData?.owner
    background?.colorFilter = getAtopColorFilter(getBubbleBackgroundColor(
            owner?.ownerType, ChatUiKit.chatUiInitInterface?.getColorFromPath(owner?.ownerType,
            baseBubbleData?.bubbleColor?.apply { path = PathTypes.BUBBLE_BG.path }), context))


    //from BaseBubbleSnippet interface
    setBgColor(getBubbleBackgroundColor(
            owner?.ownerType, ChatUiKit.chatUiInitInterface?.getColorFromPath(owner?.ownerType,
            baseBubbleData?.bubbleColor?.apply { path = PathTypes.BUBBLE_BG.path }
    ), context))
    setShadowColor(getBubbleBorderColor(owner?.ownerType,
            baseBubbleData?.strokeColor, context))

}

/**
 * Uses the V2 padding config only when isNewChatBubbleEnabled returns true. A missing interface or
 * false falls back to the legacy config, and any missing value resolves dimen_0 to pixels.
 */
fun getBubbleLeftPadding(baseBubbleData: BaseBubbleData?) =
        ChatUiKit.getDimensionPixelOffset(if (ChatUiKit.chatUiInitInterface?.isNewChatBubbleEnabled() == true) {
            baseBubbleData?.owner?.ownerType?.paddingConfigBubbleV2?.paddingStart
        } else {
            baseBubbleData?.owner?.ownerType?.paddingConfig?.paddingStart
        } ?: R.dimen.dimen_0)

fun getBubbleRightPadding(baseBubbleData: BaseBubbleData?) =
        ChatUiKit.getDimensionPixelOffset(if (ChatUiKit.chatUiInitInterface?.isNewChatBubbleEnabled() == true) {
            baseBubbleData?.owner?.ownerType?.paddingConfigBubbleV2?.paddingEnd
        } else {
            baseBubbleData?.owner?.ownerType?.paddingConfig?.paddingEnd
        } ?: R.dimen.dimen_0)

/**
 * The margin added once on each side of a pill before getPillsWidth snaps the total to its column
 * grid.
 */
@DimenRes
val QUICK_PILL_SIDE_MARGIN_RES = R.dimen.sushi_spacing_micro

/**
 * Resolved once, when this file's top-level properties are first initialized, so ChatUiKit must
 * already be able to read resources at that point.
 */
@Dimension
val buttonDrawablePadding = ChatUiKit.getDimensionPixelSize(R.dimen.sushi_spacing_micro)

val Context.quickPillMaxWidth: Float
    get() = screenWidth * 0.3f

fun Context.singleLinePillMaxWidth(): Float = screenWidth * 0.9f

/**
 * Rounds the pill's measured width plus both side margins up to whole columns of screenWidth/8.5.
 * For example, on a 1080 px screen a column is about 127.06 px; 200 px plus 2×8 px gives 216,
 * which is 1.70 columns, so the result is 2 columns, or 254 px. The view must already be measured.
 */
fun Context.getPillsWidth(view: View): Int {
    val columnWidth = screenWidth / 8.5f
    val total = view.measuredWidth + 2 * ChatUiKit.getDimensionPixelSize(QUICK_PILL_SIDE_MARGIN_RES)
    return ceil(total / columnWidth).times(columnWidth).toInt()
}

/**
 * Uses binary thresholds, with one decimal for GB and MB and none for kB. For example, 1572864
 * gives "1.5 MB", 1536 rounds to "2 kB" and 512.0 prints as "512.0 B". The decimal separator
 * follows the default locale.
 */
fun bytesToHumanReadableSize(bytes: Double): String = when {
    bytes >= 1 shl 30 -> String.format("%.1f GB", bytes / (1 shl 30).toDouble())
    bytes >= 1 shl 20 -> String.format("%.1f MB", bytes / (1 shl 20).toDouble())
    bytes >= 1 shl 10 -> String.format("%.0f kB", bytes / (1 shl 10).toDouble())
    else -> "$bytes B"
}

/**
 * Waits for the next layout, because the reveal needs final bounds, and removes the listener first
 * so the animation runs only once. The radius grows from 0 to hypot(right, bottom); for example,
 * right 300 and bottom 400 give 500.
 */
fun View.startCircularReveal() {
    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int,
                                    oldRight: Int, oldBottom: Int) {
            v.removeOnLayoutChangeListener(this)
            val xPos = v.left
            val yPos = v.bottom
            val radius = 0F
            val endRadius = hypot(right.toDouble(), bottom.toDouble()).toInt().toFloat()
            val anim = ViewAnimationUtils.createCircularReveal(v, xPos, yPos, radius, endRadius)
            anim.interpolator = DecelerateInterpolator(2f)
            anim.duration = CIRCULAR_REVEAL_DURATION
            anim.start()
        }

    })
}

/**
 * Shrinks the view from hypot(width, height/2) to 0 around the given point; for example, 300×800
 * gives hypot(300, 400)=500. block runs only when the animation ends, which is where callers hide
 * or remove the view.
 */
fun View.exitCircularReveal(exitX: Int, exitY: Int, block: () -> Unit) {
    val radius = hypot(this.width.toDouble(), this.height.toDouble() / 2).toFloat()
    val anim = ViewAnimationUtils.createCircularReveal(this, exitX, exitY, radius, 0F)
    anim.duration = CIRCULAR_REVEAL_DURATION
    anim.interpolator = DecelerateInterpolator(1f)
    anim.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            block()
            super.onAnimationEnd(animation)
        }
    })
    anim.start()
}

/**
 * Pivots at the view's own centre, and fillAfter keeps the final angle after the animation ends.
 * With a null receiver, nothing is started.
 */
fun View?.rotateFromCenter(fromDegrees: Float, toDegrees: Float, duration: Long = CIRCULAR_REVEAL_DURATION) {
    val anim = RotateAnimation(
            fromDegrees, toDegrees,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
    anim.interpolator = DecelerateInterpolator()
    anim.repeatCount = 0
    anim.duration = duration
    anim.fillAfter = true
    this?.startAnimation(anim)
}

/**
 * Lets a multi-line EditText scroll its own content while it sits inside a scrolling parent.
 */
@SuppressLint("ClickableViewAccessibility")
fun EditText?.enableScrolling() {
    this?.setOnTouchListener(::preventParentInterceptTouch)
}

/**
 * Stops the parent from stealing the gesture while the finger is down and releases it on
 * ACTION_UP. It returns false so the EditText still handles the event itself.
 */
private fun preventParentInterceptTouch(view: View, event: MotionEvent): Boolean {
    view.parent.requestDisallowInterceptTouchEvent(true)

    if (event.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_UP) {
        view.parent.requestDisallowInterceptTouchEvent(false)
    }

    return false
}

/**
 * Runs block only when every argument is non-null, passing them as non-null types. The block may
 * itself return null.
 */
inline fun <T1 : Any, T2 : Any, R : Any> safeLet(p1: T1?, p2: T2?, block: (T1, T2) -> R?): R? {
    return if (p1 != null && p2 != null) block(p1, p2) else null
}

inline fun <T1 : Any, T2 : Any, T3 : Any, T4 : Any, R : Any> safeLet(
        p1: T1?, p2: T2?, p3: T3?, p4: T4?, block: (T1, T2, T3, T4) -> R?
): R? {
    return if (p1 != null && p2 != null && p3 != null && p4 != null) block(p1, p2, p3, p4) else null
}

/**
 * Maps string keys from data to InputType flags. An unknown key leaves the current input type
 * untouched.
 */
fun ChatInputTextField.setInputFromType(inputType: String) {
    when (inputType) {
        "text" -> setInputType(InputType.TYPE_CLASS_TEXT)
        "capitals" -> setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS or InputType.TYPE_CLASS_TEXT)
        "word_caps" -> setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        "cap_sentence" -> setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        "numeric" -> setInputType(InputType.TYPE_CLASS_NUMBER)
        "phone" -> setInputType(InputType.TYPE_CLASS_NUMBER)
        "decimal" -> setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER)
        "date" -> setInputType(InputType.TYPE_CLASS_PHONE)
        "alphanumeric" -> setInputType(InputType.TYPE_CLASS_TEXT)
    }
}

/**
 * Wraps the TextData with its type, renders the markdown with linkify on, then calls
 * linkifyMarkdown with the text colour so that links match the surrounding text.
 */
fun ZTextView?.setTextDataMarkDownWthLinkify(textData: TextData?, @ZTextViewType textViewType: Int) {
    val textData = ZTextData.create(textViewType, textData)
    setTextDataWithMarkdown(textData, linkify = true, linkifyMask = 2)

    this?.run {
        linkifyMarkdown(textData.getTextColor(context))
    }
}

/**
 * A type of -1 means no type, so the button is left alone. Otherwise the text size is set in
 * pixels from the resolved dimension, along with the matching font weight.
 */
fun resolveAndSetType(buttonView: ZButton, @ZTextViewType type: Int) {
    if (type == -1) return
    buttonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonView.context.resources.getDimensionPixelOffset(ZTextView.resolveZTextType(type)).toFloat())
    buttonView.setTextFontWeight(ZTextView.getTextFontWeightFromTextType(type))
}

/**
 * Reassigns layoutParams after changing the height so that the view requests a new layout. Nothing
 * is done when the height is unchanged or the params are missing.
 */
fun setViewLayoutHeight(view: View?, height: Int) {
    view ?: return
    view.layoutParams?.apply {
        if (this.height != height) {
            this.height = height
            view.layoutParams = this
        }
    }
}

/**
 * Removes URL spans only when the text is Spannable, then clears the movement method so taps are
 * no longer routed to links. Errors are logged.
 */
fun ZTextView?.removeLinkify() {
    try {
        this ?: return
        val spannable = text
        if (spannable is Spannable) {
            spannable.getSpans(0, spannable.length, URLSpan::class.java).forEach {
                spannable.removeSpan(it)
            }
        }
        movementMethod = null
    } catch (ex: Throwable) {
        ChatUiKit.logChatException(ex)
    }
}

/**
 * Fills every range not covered by an existing foreground-colour or URL span with defaultColor.
 * For example, with length 20 and spans [5,10) and [8,12), it colours [0,5), skips the overlap as
 * index moves to 12, then colours [12,20). It mutates and returns the same receiver.
 */
fun Spannable.applyThemeDefaultColor(defaultColor: Int?): Spannable? {
    defaultColor ?: return this

    try {
        val length = length

        val foregroundSpans = getSpans(0, length, ForegroundColorSpan::class.java)
        val linkSpans = getSpans(0, length, URLSpan::class.java)


        val coveredRanges = (foregroundSpans.map { getSpanStart(it) to getSpanEnd(it) } +
                linkSpans.map { getSpanStart(it) to getSpanEnd(it) })
                .sortedBy { it.first }

        var index = 0
        for ((start, end) in coveredRanges) {
            if (index < start) {
                setSpan(ForegroundColorSpan(defaultColor), index, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            index = maxOf(index, end) // in case there is a nested or overlapping span
        }

        if (index < length) {
            setSpan(ForegroundColorSpan(defaultColor), index, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    } catch (ex: Throwable) {
        ChatUiKit.logChatException(ex)
    }

    return this
}

/**
 * Picks SENDER only when isUserTheSender is true; null data counts as RECEIVER. The input's path
 * is copied onto the resolved colour.
 */
fun getThemedColorFromOwnerType(
        colorData: ColorData?,
        snippetData: OwnerTypeProvider?
): ColorData? {
    val path = colorData?.path
    return getThemedColor(if (snippetData?.isUserTheSender == true) OwnerType.SENDER else OwnerType.RECEIVER, colorData)?.apply {
        this.path = path
    }
}

/**
 * Returns null when no chatUiInitInterface has been set.
 */
fun getThemedColor(ownerType: OwnerType?, colorData: ColorData?): ColorData? {
    return ChatUiKit.chatUiInitInterface?.getColorFromPath(ownerType, colorData)
}
