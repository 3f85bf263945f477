// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.organisms.snippets.headers

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.data.text.ZIconData
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable
import com.zomato.ui.atomiclib.utils.setIconData
import com.zomato.ui.lib.R
import com.zomato.ui.lib.organisms.snippets.imagetext.BaseImageTextSnippet
import com.zomato.ui.lib.utils.rv.data.SnippetHeaderType4DataV2

/**
 * A page header: an image beside a title and subtitle, and a close icon at the end that asks
 * [interaction] to close the screen.
 */
class ZSnippetHeaderType4V2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val interaction: ZSnippetHeaderType4V2Interaction? = null
) : BaseImageTextSnippet(context, attrs, defStyleAttr, imageOnTop = false),
    DataBindable<SnippetHeaderType4DataV2> {

    /** The screen that shows the header: it can reset its layout and close itself. */
    interface ZSnippetHeaderType4V2Interaction {
        fun resetLayout(hide: Boolean)
        fun closeScreen()
    }

    private val closeIcon = ZIconFontTextView(context)

    init {
        val padding = resources.getDimensionPixelOffset(R.dimen.sushi_spacing_micro)
        closeIcon.setPadding(padding, padding, padding, padding)
        addView(closeIcon, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        closeIcon.setOnClickListener { interaction?.closeScreen() }
    }

    override fun setData(t: SnippetHeaderType4DataV2?) {
        bindImageAndTexts(t?.imageData, t?.titleData, t?.subtitleData)
        closeIcon.setIconData(ZIconData.create(t?.closeIcon, defaultColorAttr = R.attr.color_icon_default))
        closeIcon.visibility = if (t?.closeIcon == null) View.GONE else View.VISIBLE
    }
}
