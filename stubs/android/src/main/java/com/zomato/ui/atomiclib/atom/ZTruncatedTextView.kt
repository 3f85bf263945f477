// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.atom

import android.content.Context
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.TypedValue
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.zomato.ui.atomiclib.data.text.ZTextData

/**
 * A text view that cuts a long text to a number of lines and ends it with a join text and an
 * extra text (e.g. "..." and a file extension), so the end of the text stays readable.
 */
class ZTruncatedTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : ZTextView(context, attrs, defStyleAttr) {

    /**
     * Shows [textData] in at most [maxLines] lines. When it does not fit, it is cut and ends with
     * [endJoinText] and [extraText] (coloured [extraTextColorRes]); [isJoinExtra] appends the extra
     * text even when the whole text fits. An extra text needing more than [maxLineForExtraText]
     * lines on its own is left out.
     */
    fun setTruncatedText(
        textData: ZTextData,
        maxLines: Int = 2,
        endJoinText: String = "...",
        extraText: String = "",
        maxLineForExtraText: Int = 1,
        isJoinExtra: Boolean = false,
        @ColorRes extraTextColorRes: Int = 0
    ) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(ZTextView.resolveZTextType(textData.type)))
        applyFontWeight(this, ZTextView.getTextFontWeightFromTextType(textData.type))
        setTextColor(textData.getTextColor(context))
        this.maxLines = maxLines
        val extraColor = if (extraTextColorRes != 0) ContextCompat.getColor(context, extraTextColorRes) else currentTextColor
        val fullText = textData.text.toString()
        text = fullText
        val apply = {
            text = truncate(fullText, maxLines, endJoinText, extraText, maxLineForExtraText, isJoinExtra, extraColor)
        }
        if (width > 0) apply() else post(apply)
    }

    private fun linesOf(text: CharSequence, width: Int): Int =
        StaticLayout.Builder.obtain(text, 0, text.length, paint, width)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setIncludePad(includeFontPadding)
            .build()
            .lineCount

    private fun withExtra(prefix: String, join: String, extra: String, color: Int): CharSequence {
        val builder = SpannableStringBuilder(prefix).append(join)
        val start = builder.length
        builder.append(extra)
        builder.setSpan(ForegroundColorSpan(color), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }

    private fun truncate(
        fullText: String,
        maxLines: Int,
        join: String,
        extra: String,
        maxLineForExtraText: Int,
        isJoinExtra: Boolean,
        extraColor: Int
    ): CharSequence {
        val width = width - paddingLeft - paddingRight
        if (width <= 0) return fullText
        val usableExtra = extra.takeIf { it.isNotEmpty() && linesOf(it, width) <= maxLineForExtraText }.orEmpty()
        if (linesOf(fullText, width) <= maxLines) {
            return if (isJoinExtra && usableExtra.isNotEmpty()) withExtra(fullText, "", usableExtra, extraColor) else fullText
        }
        var low = 0
        var high = fullText.length
        while (low < high) {
            val mid = (low + high + 1) / 2
            if (linesOf(withExtra(fullText.substring(0, mid), join, usableExtra, extraColor), width) <= maxLines) {
                low = mid
            } else {
                high = mid - 1
            }
        }
        return withExtra(fullText.substring(0, low).trimEnd(), join, usableExtra, extraColor)
    }
}
