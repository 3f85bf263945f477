/*
 * A non-interactive card among the children of a Zia bubble: either a label (one text) or a list
 * of key and value pairs, with the small or medium spacing the card asks for.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.ZiaCardItem
import com.zomato.chatsdk.chatuikit.data.ZiaCardNonInteractiveType
import com.zomato.chatsdk.chatuikit.data.ZiaInteractiveChildData
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.getResolvedColorToken
import com.zomato.ui.atomiclib.utils.setTextDataWithMarkdown

/**
 * Shows nothing for a child whose type is not a card.
 */
class ZiaCardViewSnippet @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0,
    data: ZiaInteractiveChildData? = null
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Runs once LinearLayout's constructor has finished, so orientation, size and background are
     * set before setData binds the constructor's data. A null data leaves the card empty.
     */
    init {
        orientation = VERTICAL
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setBackgroundColor(context.getResolvedColorToken(ColorToken.COLOR_SURFACE_PRIMARY))
        setData(data)
    }

    fun setData(data: ZiaInteractiveChildData?) {
        // Clears earlier rows, so calling setData again replaces the card instead of appending to
        // it. A null or non-card child returns right after this and keeps no children.
        removeAllViews()
        val card = data?.type as? ZiaCardNonInteractiveType ?: return
        val cardContent = card.cardContent
        // MARGIN_SMALL picks the micro spacing; any other margin value picks base. This offset
        // pads all four sides. Half of it, rounded down, separates pair rows, so an offset of 5 px
        // gives 2 px.
        val spacing = resources.getDimensionPixelOffset(
            if (cardContent.margin == ZiaCardItem.MARGIN_SMALL) R.dimen.sushi_spacing_micro else R.dimen.sushi_spacing_base
        )
        setPadding(spacing, spacing, spacing, spacing)
        when (card.cardType) {
            // A null items list draws no rows, leaving only the padding. Any card type other than
            // the pair type shows the single content text.
            ZiaCardNonInteractiveType.CARD_TYPE_PAIR -> cardContent.items.orEmpty().forEach { pair ->
                addView(LinearLayout(context).apply {
                    orientation = HORIZONTAL
                    // Zero width with weight 1 on both key and value splits each row into equal
                    // halves, whatever the text lengths.
                    addView(textView(pair.key, 13), LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
                    addView(textView(pair.value, 23), LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
                }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { bottomMargin = spacing / 2 })
            }
            else -> addView(textView(cardContent.content, 13))
        }
    }

    /**
     * Makes a new text view on each call. The number and the text data both go to
     * ZTextData.create.
     */
    private fun textView(textData: TextData?, type: Int) = ZTextView(context).apply {
        setTextDataWithMarkdown(ZTextData.create(type, textData))
    }
}
