// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.Spannable
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.widget.TextView
import androidx.annotation.ColorInt
import com.zomato.ui.atomiclib.R
import com.zomato.ui.atomiclib.annotations.ZTextViewType
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.text.TextSizeData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.init.AtomicUiKit

/**
 * Shows [data] in the view: its text (markdown when the data says so), colour, size and weight
 * of its text type, max lines, alignment. The view is hidden when there is no text.
 */
fun ZTextView?.setTextData(data: ZTextData?) {
    this ?: return
    if (data == null || data.text.isEmpty()) {
        visibility = View.GONE
        return
    }
    applyTextStyle(data)
    text = if (data.isMarkdown) {
        Markdown.parse(data.text, data.textData?.markDownVersion ?: DEFAULT_MARKDOWN_VERSION)
    } else {
        data.text
    }
    if (hasLinks(text)) movementMethod = LinkMovementMethod.getInstance()
    visibility = View.VISIBLE
}

/**
 * Like [setTextData], reading the text as markdown when [isMarkdownEnabled] ([markdownVersion],
 * else the data's version, picks the dialect). Links are underlined when [isUnderlineLink];
 * [linkify] also turns the addresses [linkifyMask] names into links; links (and, with
 * [clickable], the text) react to taps. [textAlignment] is a View.TEXT_ALIGNMENT_* value.
 */
fun ZTextView?.setTextDataWithMarkdown(
    data: ZTextData?,
    isMarkdownEnabled: Boolean = true,
    markdownVersion: Int? = null,
    clickable: Boolean = false,
    isUnderlineLink: Boolean = false,
    linkify: Boolean = false,
    linkifyMask: Int = Linkify.ALL,
    textAlignment: Int? = null
) {
    this ?: return
    if (data == null || data.text.isEmpty()) {
        visibility = View.GONE
        return
    }
    applyTextStyle(data)
    text = if (isMarkdownEnabled) {
        Markdown.parse(data.text, markdownVersion ?: data.textData?.markDownVersion ?: DEFAULT_MARKDOWN_VERSION, isUnderlineLink)
    } else {
        data.text
    }
    if (linkify) Linkify.addLinks(this, linkifyMask)
    if (clickable || linkify || hasLinks(text)) movementMethod = LinkMovementMethod.getInstance()
    textAlignment?.let { this.textAlignment = it }
    visibility = View.VISIBLE
}

private const val DEFAULT_MARKDOWN_VERSION = 2

private fun hasLinks(text: CharSequence?): Boolean =
    text is Spanned && text.getSpans(0, text.length, URLSpan::class.java).isNotEmpty()

private fun TextView.applyTextStyle(data: ZTextData) {
    setTextColor(data.getTextColor(context))
    setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(ZTextView.resolveZTextType(data.type)))
    typeface = weightedTypeface(typeface, ZTextView.getTextFontWeightFromTextType(data.type))
    data.maxLines?.let {
        maxLines = it
        ellipsize = TextUtils.TruncateAt.END
    }
    (data.gravity ?: data.alignment?.getTextAlignment())?.let { gravity = it }
    data.textData?.letterSpacing?.let { letterSpacing = it }
    if (data.isSelectable) setTextIsSelectable(true)
}

private fun weightedTypeface(base: Typeface?, weight: Int): Typeface =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        Typeface.create(base ?: Typeface.DEFAULT, weight, false)
    } else {
        Typeface.create(base ?: Typeface.DEFAULT, if (weight >= BOLD_WEIGHT) Typeface.BOLD else Typeface.NORMAL)
    }

private const val BOLD_WEIGHT = 600

/** The gravity of an alignment: "left"/"start", "center", "right"/"end" (anything else is start). */
fun String.getTextAlignment(): Int = when (trim().lowercase()) {
    "center", "centre" -> Gravity.CENTER
    "right", "end" -> Gravity.END or Gravity.CENTER_VERTICAL
    else -> Gravity.START or Gravity.CENTER_VERTICAL
}

/** [text] with its markdown turned into styles, as setTextDataWithMarkdown shows it. */
fun parseMarkedDownText(context: Context, text: String): CharSequence =
    Markdown.parse(text, DEFAULT_MARKDOWN_VERSION)

/** Gives the whole text the size and weight of the text type [type]. */
fun Spannable.setFont(context: Context, @ZTextViewType type: Int) {
    val size = context.resources.getDimensionPixelSize(ZTextView.resolveZTextType(type))
    setSpan(AbsoluteSizeSpan(size), 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    val weight = ZTextView.getTextFontWeightFromTextType(type)
    val weightSpan = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        TypefaceSpan(Typeface.create(Typeface.DEFAULT, weight, false))
    } else {
        StyleSpan(if (weight >= BOLD_WEIGHT) Typeface.BOLD else Typeface.NORMAL)
    }
    setSpan(weightSpan, 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
}

/** Colours the whole text with [color]. */
fun Spannable.setColor(context: Context, @ColorInt color: Int) {
    setSpan(ForegroundColorSpan(color), 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
}

/**
 * The text type (see ZTextViewType) of a server font: the weight ("300".."800" or a name such as
 * "semibold") gives the tens digit, the size step ("050".."900") the units digit.
 */
@ZTextViewType
fun TextSizeData.getTextSizeFromData(): Int {
    val weightDigit = when (val weight = textWeight?.trim()?.lowercase()) {
        null, "" -> 1
        "light" -> 0
        "regular", "normal" -> 1
        "medium" -> 2
        "semibold" -> 3
        "bold" -> 4
        "extrabold", "black" -> 5
        else -> weight.toIntOrNull()?.let { ((it - 300) / 100).coerceIn(0, 5) } ?: 1
    }
    val sizeDigit = textSize?.trim()?.toIntOrNull()?.let { (it / 100).coerceIn(0, 9) } ?: 3
    return weightDigit * 10 + sizeDigit
}

/** What accessibility services read for a back button. */
fun getBackButtonTalkbackText(): String = AtomicUiKit.getString(R.string.atomiclib_back_button_talkback)

/** Has accessibility services (when one is on) announce [text] at once. */
fun globalAnnounceTalkbackText(context: Context?, text: String) {
    val manager = context?.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager ?: return
    if (!manager.isEnabled) return
    @Suppress("DEPRECATION")
    val event = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        AccessibilityEvent(AccessibilityEvent.TYPE_ANNOUNCEMENT)
    } else {
        AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT)
    }
    event.packageName = context.packageName
    event.text.add(text)
    manager.sendAccessibilityEvent(event)
}
