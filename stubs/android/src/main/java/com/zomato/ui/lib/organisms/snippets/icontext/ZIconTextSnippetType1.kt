// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.organisms.snippets.icontext

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZSeparator
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.text.ZIconData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable
import com.zomato.ui.atomiclib.utils.setIconData
import com.zomato.ui.atomiclib.utils.setTextData
import com.zomato.ui.lib.R

/**
 * A row with an icon before a title and subtitle, with separator lines above and below it when
 * its data asks for them. Its background is painted by the list's background decoration.
 */
class ZIconTextSnippetType1 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), DataBindable<ZIconTextSnippetType1Data> {

    private val topSeparator = ZSeparator(context)
    private val bottomSeparator = ZSeparator(context)
    private val icon = ZIconFontTextView(context)
    private val title = ZTextView(context)
    private val subtitle = ZTextView(context)

    init {
        orientation = VERTICAL
        val base = resources.getDimensionPixelOffset(R.dimen.sushi_spacing_base)
        val row = LinearLayout(context).apply {
            orientation = HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            setPadding(base, base, base, base)
            addView(icon, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                marginEnd = resources.getDimensionPixelOffset(R.dimen.sushi_spacing_macro)
            })
            addView(LinearLayout(context).apply {
                orientation = VERTICAL
                addView(title)
                addView(subtitle)
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        addView(topSeparator, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(bottomSeparator, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    override fun setData(t: ZIconTextSnippetType1Data?) {
        icon.setIconData(ZIconData.create(t?.leftIcon, defaultColorAttr = R.attr.color_icon_default))
        title.setTextData(ZTextData.create(24, t?.title, colorAttr = R.attr.color_text_default))
        subtitle.setTextData(ZTextData.create(13, t?.subtitle, colorAttr = R.attr.color_text_secondary))
        topSeparator.visibility = if (t?.showTopSeparator == true) View.VISIBLE else View.GONE
        bottomSeparator.visibility = if (t?.showBottomSeparator == true) View.VISIBLE else View.GONE
    }
}
