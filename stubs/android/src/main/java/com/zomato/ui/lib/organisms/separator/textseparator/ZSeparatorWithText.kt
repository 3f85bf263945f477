// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.organisms.separator.textseparator

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import com.zomato.ui.atomiclib.atom.ZSeparator
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.getColorFromData
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable
import com.zomato.ui.atomiclib.utils.setTextData
import com.zomato.ui.lib.R
import com.zomato.ui.lib.snippets.SnippetConfigSeparatorTypeView
import com.zomato.ui.lib.utils.setSnippetBackground

/** A separator line with its title in the middle: line, title, line, on the data's background. */
class ZSeparatorWithText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), DataBindable<ZSeparatorWithTextData> {

    private val startLine = ZSeparator(context)
    private val endLine = ZSeparator(context)
    private val title = ZTextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val vertical = resources.getDimensionPixelOffset(R.dimen.sushi_spacing_macro)
        val gap = resources.getDimensionPixelOffset(R.dimen.sushi_spacing_macro)
        setPadding(0, vertical, 0, vertical)
        addView(startLine, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(title, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            marginStart = gap
            marginEnd = gap
        })
        addView(endLine, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    override fun setData(t: ZSeparatorWithTextData?) {
        val separator = t?.separator
        val type = SnippetConfigSeparatorTypeView.separatorTypeOf(separator?.snippetConfigSeparatorType?.type)
        val color = getColorFromData(context, separator?.colorData ?: separator?.snippetConfigSeparatorType?.colorData)
            ?: context.getColor(R.color.sushi_grey_200)
        listOf(startLine, endLine).forEach {
            it.zSeparatorType = type
            it.separatorColor = color
        }
        title.setTextData(ZTextData.create(12, separator?.title, colorAttr = R.attr.color_text_secondary))
        setSnippetBackground(t?.bgColor ?: separator?.bgColor, null, separator?.gradient)
    }
}
