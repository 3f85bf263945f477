// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.snippets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import com.zomato.ui.atomiclib.atom.ZSeparator
import com.zomato.ui.atomiclib.snippets.SnippetConfigSeparatorType
import com.zomato.ui.atomiclib.utils.getColorFromData
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable
import com.zomato.ui.lib.R
import com.zomato.ui.lib.utils.setSnippetBackground

/**
 * Draws a separator as its [SnippetConfigSeparatorType] says: a thin line, a dashed line or a
 * thick band, in its colour, on its background or gradient.
 */
class SnippetConfigSeparatorTypeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), DataBindable<SnippetConfigSeparatorType> {

    private val separator = ZSeparator(context)

    init {
        val vertical = resources.getDimensionPixelOffset(R.dimen.sushi_spacing_micro)
        setPadding(0, vertical, 0, vertical)
        addView(separator, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL))
    }

    override fun setData(t: SnippetConfigSeparatorType?) {
        separator.zSeparatorType = separatorTypeOf(t?.type)
        separator.separatorColor = getColorFromData(context, t?.colorData)
            ?: context.getColor(R.color.sushi_grey_200)
        setSnippetBackground(t?.bgColor, null, t?.gradient)
    }

    companion object {
        /** The ZSeparator type for a server separator type name; plain line when unknown. */
        internal fun separatorTypeOf(type: String?): Int = when (type) {
            "thick" -> ZSeparator.TYPE_THICK
            "dashed", "dashed_medium", "dotted", "vertical_dotted" -> ZSeparator.TYPE_DASHED
            else -> ZSeparator.TYPE_LINE
        }
    }
}
