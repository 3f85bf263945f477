/*
 * Shows one quick reply pill as a ZButton wrapped in a FrameLayout and reports taps and long
 * presses on it to a QuickPillsInteraction. The button, its spacing and its listeners are set up
 * once in init. setData stores the item and restyles the button from its button data, falling back
 * to an outline type, the default corner radius, a white background and accent colors where values
 * are missing. The listeners read the stored item at the moment of the click, so a rebound pill
 * reports its latest item, and clicks before the first setData do nothing.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.StyleRes
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.QuickPillsItemData
import com.zomato.chatsdk.chatuikit.helpers.QUICK_PILL_SIDE_MARGIN_RES
import com.zomato.chatsdk.chatuikit.helpers.buttonDrawablePadding
import com.zomato.chatsdk.chatuikit.helpers.resolveAndSetType
import com.zomato.chatsdk.chatuikit.helpers.singleLinePillMaxWidth
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.utils.dpToPX
import com.zomato.ui.atomiclib.utils.getDimensionPixelOffset
import com.zomato.ui.atomiclib.utils.getTextSizeFromData
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable
import com.zomato.ui.atomiclib.utils.setMargin
import com.zomato.ui.atomiclib.utils.setPaddingDimens

class QuickPill @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0,
    private val interaction: QuickPillsInteraction
) : FrameLayout(ctx, attrs, defStyleAttr, defStyleRes),
    DataBindable<QuickPillsItemData> {
    private val button: ZButton
    private var data: QuickPillsItemData? = null

    init {
        this.button = ZButton(ctx)
        addView(button)
        setMargin(this.button, QUICK_PILL_SIDE_MARGIN_RES, R.dimen.sushi_spacing_base,
            QUICK_PILL_SIDE_MARGIN_RES, R.dimen.sushi_spacing_base )
        this.button.setPaddingDimens(null, R.dimen.sushi_spacing_macro, null, R.dimen.sushi_spacing_macro)
        button.setOnClickListener {
            data?.let { interaction.onPillSelected(it) }
        }
        // Returning true consumes the long press so the click listener does not also fire.
        button.setOnLongClickListener {
            data?.let { interaction.onPillLongClicked(it) }
            true
        }
    }

    override fun setData(itemData: QuickPillsItemData?) {
        // Null leaves the previous item and styling in place.
        itemData ?: return
        data = itemData
        // Writes the default back into the caller's button data, so the item itself now carries
        // "outline".
        itemData.buttonData.type = itemData.buttonData.type ?: "outline"
        button.setButtonData(itemData.buttonData)
        // A border radius is treated as dp and converted to pixels; without one the corner_radius
        // dimension is used.
        button.setCornerRadius(itemData.buttonData.border?.radius?.let { dpToPX(it) }
            ?: ChatUiKit.getDimensionPixelOffset(R.dimen.corner_radius))
        button.setBackgroundColor(ChatUiKit.getColor(context,itemData.buttonData.bgColor) ?: ChatUiKit.getColor(context,
            R.color.sushi_white))
        // Any value other than true, null included, gets the smaller femto elevation instead of
        // pico.
        button.setElevation(if(itemData.buttonData.shouldShowElevation == true) context.getDimensionPixelOffset(
            R.dimen.sushi_spacing_pico
        ).toFloat() else
            context.getDimensionPixelOffset(
                R.dimen.sushi_spacing_femto
            ).toFloat()
        )
        // If the color cannot be resolved, the text color is left as it was; the stroke color
        // below follows the same rule.
        ChatUiKit.getColor(context,itemData.buttonData.color ?: ChatUiKit.getAccentColorData())?.let {
            button.setButtonColor(it.toInt())
        }
        button.setCompoundDrawablePadding(buttonDrawablePadding)
        ChatUiKit.getColor(context,itemData.buttonData.borderColor ?: ChatUiKit.getAccentColorData())?.let {
            button.setStrokeColor(it.toInt())
        }
        button.setEllipsize(TextUtils.TruncateAt.END)
        // Together with end ellipsizing, text wider than this limit is cut off with an ellipsis.
        button.setMaxWidth(context.singleLinePillMaxWidth().toInt())
        // Width and line count are applied only when present and are not reset otherwise, so
        // values from an earlier bind stay on the button.
        itemData.width?.let { button.setWidth(it.toInt()) }
        // 13 is the fallback text size when the item has no font data.
        resolveAndSetType(button, itemData.buttonData.font?.getTextSizeFromData() ?: 13)
        itemData.lines?.let { button.setLines(it.toInt()) }
    }

    interface QuickPillsInteraction {
        fun onPillSelected(data: QuickPillsItemData)
        fun onPillLongClicked(data: QuickPillsItemData)
    }
}
