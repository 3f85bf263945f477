// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.organisms.snippets.imagetext.v2type37

import android.content.Context
import android.util.AttributeSet
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable
import com.zomato.ui.atomiclib.utils.setPaddingFromSpacingConfigData
import com.zomato.ui.lib.R
import com.zomato.ui.lib.organisms.snippets.imagetext.BaseImageTextSnippet
import com.zomato.ui.lib.utils.setSnippetBackground

/**
 * A card: an image beside a title and subtitle with a button at the end, padded and rounded as
 * its data says. A tap on the card reports its action, a tap on the button the button's action.
 */
class ZV2ImageTextSnippetType37 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val interaction: V2ImageTextSnippetType37Interaction? = null
) : BaseImageTextSnippet(context, attrs, defStyleAttr, imageOnTop = false),
    DataBindable<V2ImageTextSnippetDataType37> {

    private val rightButton = ZButton(context)
    private var data: V2ImageTextSnippetDataType37? = null

    init {
        addView(rightButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            marginStart = resources.getDimensionPixelOffset(R.dimen.sushi_spacing_macro)
        })
        setOnClickListener { interaction?.onV2ImageTextSnippetType37SnippetClicked(data?.clickAction) }
        rightButton.setOnClickListener {
            interaction?.onV2ImageTextSnippetType37RightButtonClicked(data, data?.rightButton?.clickAction)
        }
    }

    override fun setData(t: V2ImageTextSnippetDataType37?) {
        data = t
        bindImageAndTexts(t?.imageData, t?.titleData, t?.subtitleData)
        rightButton.setButtonDataWithVisibility(t?.rightButton)
        setPadding(basePadding, basePadding, basePadding, basePadding)
        setPaddingFromSpacingConfigData(t?.spacingConfigData)
        setSnippetBackground(t?.bgColor, t?.snippetCornerRadiusData)
    }
}
