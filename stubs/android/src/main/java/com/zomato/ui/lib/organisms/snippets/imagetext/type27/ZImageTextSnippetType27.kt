// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.organisms.snippets.imagetext.type27

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable
import com.zomato.ui.lib.R
import com.zomato.ui.lib.organisms.snippets.imagetext.BaseImageTextSnippet

/**
 * A card: an image beside a title and subtitle with a button under the texts. Taps on the card
 * and on the button are reported to [interaction].
 */
class ZImageTextSnippetType27 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val interaction: ImageTextSnippetType27Interaction? = null
) : BaseImageTextSnippet(context, attrs, defStyleAttr, imageOnTop = false),
    DataBindable<ImageTextSnippetDataType27> {

    /** Told about taps on a type 27 card and on its button. */
    interface ImageTextSnippetType27Interaction {
        fun onType27ItemClicked(type: ImageTextSnippetDataType27?)
        fun onType27ButtonClicked(type: ImageTextSnippetDataType27?)
    }

    private val button = ZButton(context)
    private var data: ImageTextSnippetDataType27? = null

    init {
        textContainer.addView(button, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin = resources.getDimensionPixelOffset(R.dimen.sushi_spacing_mini)
        })
        setOnClickListener { interaction?.onType27ItemClicked(data) }
        button.setOnClickListener { interaction?.onType27ButtonClicked(data) }
    }

    override fun setData(t: ImageTextSnippetDataType27?) {
        data = t
        bindImageAndTexts(t?.imageData, t?.titleData, t?.subtitleData)
        button.setButtonDataWithVisibility(t?.buttonData)
    }
}
