// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan

/**
 * The markdown subset of the kit's texts: links [label](url), bold, italic and ~~strike~~.
 * In version 1 a single *star* is bold and _underscores_ italic; from version 2 on **two stars**
 * (or __two underscores__) are bold and a single *star* or _underscore_ italic. <weight-size|text> sets a
 * text's weight.
 */
internal object Markdown {

    private val LINK = Regex("""\[([^\]]+)]\(([^)\s]+)\)""")
    private val BOLD_V2 = Regex("""(\*\*|__)(.+?)\1""")
    private val BOLD_V1 = Regex("""\*(.+?)\*""")
    private val ITALIC_STAR = Regex("""\*(.+?)\*""")
    private val ITALIC_UNDERSCORE = Regex("""(?<![\w])_(.+?)_(?![\w])""")
    private val STRIKE = Regex("""~~(.+?)~~""")
    /** <weight-size|text>: text in a font weight (e.g. <regular-300|typing…>); semibold and heavier are bold. */
    private val WEIGHT_TAG = Regex("""<([a-z]+)-\d+\|(.+?)>""")

    fun parse(text: CharSequence, version: Int, underlineLinks: Boolean = true): CharSequence {
        val builder = SpannableStringBuilder(text)
        replaceAll(builder, LINK, 1) { start, end, match ->
            builder.setSpan(KitUrlSpan(match.groupValues[2], underlineLinks), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (version >= 2) {
            replaceAll(builder, BOLD_V2, 2) { start, end, _ -> bold(builder, start, end) }
            replaceAll(builder, ITALIC_STAR, 1) { start, end, _ -> italic(builder, start, end) }
        } else {
            replaceAll(builder, BOLD_V1, 1) { start, end, _ -> bold(builder, start, end) }
        }
        replaceAll(builder, ITALIC_UNDERSCORE, 1) { start, end, _ -> italic(builder, start, end) }
        replaceAll(builder, STRIKE, 1) { start, end, _ ->
            builder.setSpan(StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        replaceAll(builder, WEIGHT_TAG, 2) { start, end, match ->
            if (match.groupValues[1] in setOf("semibold", "bold", "extrabold")) bold(builder, start, end)
        }
        return builder
    }

    /**
     * Removes the markers around group [group] of each match, keeping the spans already on the
     * text between them, and marks that text with [mark].
     */
    private fun replaceAll(
        builder: SpannableStringBuilder,
        regex: Regex,
        group: Int,
        mark: (start: Int, end: Int, match: MatchResult) -> Unit
    ) {
        var from = 0
        while (from <= builder.length) {
            val match = regex.find(builder.toString(), from) ?: return
            val inner = match.groups[group]?.range ?: return
            val start = match.range.first
            builder.delete(inner.last + 1, match.range.last + 1)
            builder.delete(start, inner.first)
            val end = start + (inner.last + 1 - inner.first)
            mark(start, end, match)
            from = end
        }
    }

    private fun bold(builder: SpannableStringBuilder, start: Int, end: Int) =
        builder.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    private fun italic(builder: SpannableStringBuilder, start: Int, end: Int) =
        builder.setSpan(StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    /** A link that is underlined only when asked. */
    private class KitUrlSpan(url: String, private val underline: Boolean) : URLSpan(url) {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = underline
        }
    }
}
