// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.organisms.snippets.imagetext.v2_type9

import android.content.Context
import android.util.AttributeSet
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable
import com.zomato.ui.atomiclib.utils.setPaddingFromSpacingConfigData
import com.zomato.ui.lib.organisms.snippets.imagetext.BaseImageTextSnippet
import com.zomato.ui.lib.utils.setSnippetBackground

/**
 * A banner card: an image beside a title and subtitle on its gradient (or plain) background,
 * stroked with the gradient's stroke colour, padded and rounded as its data says.
 */
class ZV2ImageTextSnippetType9 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val interaction: V2ImageTextSnippetType9Interaction? = null
) : BaseImageTextSnippet(context, attrs, defStyleAttr, imageOnTop = false),
    DataBindable<V2ImageTextSnippetDataType9> {

    private var data: V2ImageTextSnippetDataType9? = null

    init {
        setOnClickListener { interaction?.onImageTextType9V2Click(data) }
    }

    override fun setData(t: V2ImageTextSnippetDataType9?) {
        data = t
        bindImageAndTexts(t?.imageData, t?.titleData, t?.subtitleData)
        setPadding(basePadding, basePadding, basePadding, basePadding)
        setPaddingFromSpacingConfigData(t?.spacingConfigData)
        setSnippetBackground(
            bgColor = t?.bgColor,
            corners = t?.snippetCornerRadiusData,
            gradient = t?.gradientColorData,
            strokeColor = t?.gradientColorData?.getStrokeColor()?.getColor(context)
        )
    }
}
