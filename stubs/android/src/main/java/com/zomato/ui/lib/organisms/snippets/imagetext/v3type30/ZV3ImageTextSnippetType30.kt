// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.organisms.snippets.imagetext.v3type30

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.data.action.ActionItemData
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable
import com.zomato.ui.lib.R
import com.zomato.ui.lib.organisms.snippets.imagetext.BaseImageTextSnippet

/**
 * A card: an image above a title and subtitle, with a left and a right button below. Taps on the
 * card, either button and a subtitle that carries an action are reported to [interaction].
 */
class ZV3ImageTextSnippetType30 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val interaction: V3ImageTextSnippetType30Interaction? = null
) : BaseImageTextSnippet(context, attrs, defStyleAttr, imageOnTop = true),
    DataBindable<V3ImageTextSnippetDataType30> {

    /** Told about taps on a type 30 card, its buttons and its subtitle's action. */
    interface V3ImageTextSnippetType30Interaction {
        fun onV3ImageTextSnippetType30RightButtonClicked(item: V3ImageTextSnippetDataType30)
        fun onV3ImageTextSnippetType30LeftButtonClicked(item: V3ImageTextSnippetDataType30)
        fun onV3ImageTextSnippetType30Clicked(item: V3ImageTextSnippetDataType30, isLink: Boolean)
        fun onV3ImageTextSnippetType30SubtitleClicked(data: ActionItemData?)
    }

    private val leftButton = ZButton(context)
    private val rightButton = ZButton(context)
    private val buttonRow = LinearLayout(context).apply { orientation = HORIZONTAL }
    private var data: V3ImageTextSnippetDataType30? = null

    init {
        buttonRow.addView(leftButton, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        buttonRow.addView(rightButton, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply {
            marginStart = resources.getDimensionPixelOffset(R.dimen.sushi_spacing_micro)
        })
        addView(buttonRow, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = resources.getDimensionPixelOffset(R.dimen.sushi_spacing_mini)
        })
        setOnClickListener { data?.let { interaction?.onV3ImageTextSnippetType30Clicked(it, false) } }
        leftButton.setOnClickListener { data?.let { interaction?.onV3ImageTextSnippetType30LeftButtonClicked(it) } }
        rightButton.setOnClickListener { data?.let { interaction?.onV3ImageTextSnippetType30RightButtonClicked(it) } }
    }

    override fun setData(t: V3ImageTextSnippetDataType30?) {
        data = t
        bindImageAndTexts(t?.imageData, t?.titleData, t?.subtitleData)
        leftButton.setButtonDataWithVisibility(t?.leftButton)
        rightButton.setButtonDataWithVisibility(t?.rightButton)
        buttonRow.visibility =
            if (t?.leftButton == null && t?.rightButton == null) View.GONE else View.VISIBLE
        val subtitleAction = t?.subtitleData?.clickAction
        if (subtitleAction != null) {
            subtitleView.setOnClickListener { interaction?.onV3ImageTextSnippetType30SubtitleClicked(subtitleAction) }
        } else {
            subtitleView.setOnClickListener(null)
            subtitleView.isClickable = false
        }
    }
}
