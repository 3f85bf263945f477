/*
 * Builds one tappable option row for a single-select chat prompt. The constructor inflates a
 * layout into this LinearLayout, fills three text views from the first three labels of
 * ziaInteractiveChildData, and wires a click on the whole row to the optional interaction
 * callback. Nothing changes after construction, so a tap always reports the same data the row was
 * built with, and with a null interaction a tap does nothing.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.ZiaInteractiveChildData
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.setImportanceForAccessibility
import com.zomato.ui.atomiclib.utils.getSafely
import com.zomato.ui.atomiclib.utils.getResolvedColorToken
import com.zomato.ui.atomiclib.utils.setTextDataWithMarkdown

class ZiaSingleSelectOptionSnippet @JvmOverloads constructor(ctx: Context,
                                                             attrs: AttributeSet? = null,
                                                             defStyleAttr: Int = 0,
                                                             @StyleRes defStyleRes: Int = 0,
                                                             val interaction: ZiaSingleSelectOptionSnippetInteraction? = null,
                                                             val ziaInteractiveChildData: ZiaInteractiveChildData) : LinearLayout(ctx, attrs, defStyleAttr, defStyleRes) {
    init {
        // Passing this as the root attaches the layout to the snippet, so view is the snippet
        // itself and the lookups below search its children.
        val view = inflate(context, R.layout.zia_single_select_option_snippet, this)
        val titleTextView = view.findViewById<ZTextView>(R.id.titleTextView)
        val subtitleTextView = view.findViewById<ZTextView>(R.id.subtitleTextView)
        val infoTextView = view.findViewById<ZTextView>(R.id.infoTextView)

        view.setBackgroundColor(getResolvedColorToken(context, ColorToken.COLOR_SURFACE_PRIMARY))
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Labels map by position: index 0 to the title, 1 to the subtitle, 2 to the info line;
        // when getSafely yields null for an index, the safe call passes null textData on.
        titleTextView.setTextDataWithMarkdown(ZTextData.create(12, ziaInteractiveChildData.content.labels.getSafely(0)?.textData))
        // Only the subtitle sets colorAttr, to color_text_default; the title and info lines take
        // whatever colour ZTextData.create defaults to.
        subtitleTextView.setTextDataWithMarkdown(ZTextData.create(12, ziaInteractiveChildData.content.labels.getSafely(1)?.textData, colorAttr = R.attr.color_text_default))
        infoTextView.setTextDataWithMarkdown(ZTextData.create(12, ziaInteractiveChildData.content.labels.getSafely(2)?.textData))

        setOnClickListener { dispatchOptionSelected(this@ZiaSingleSelectOptionSnippet, it) }
        setImportanceForAccessibility(934890)
    }

    /**
     * The host implements this to learn which option was picked; it receives the exact
     * ZiaInteractiveChildData given to the constructor.
     */
    interface ZiaSingleSelectOptionSnippetInteraction {
        fun ziaSingleSelectOptionSelected(data: ZiaInteractiveChildData)
    }

    companion object {
        /**
         * Reads interaction and data from the snippet at click time; with a null interaction the
         * safe call makes the tap a no-op.
         */
        private fun dispatchOptionSelected(snippet: ZiaSingleSelectOptionSnippet, view: View) {
            snippet.interaction?.ziaSingleSelectOptionSelected(snippet.ziaInteractiveChildData)
        }
    }
}
