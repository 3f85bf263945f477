/*
 * Shows a date section header in a chat list. The init block styles the header once per view. Only
 * when the chat UI init interface reports the new header style as enabled does it give the title a
 * rounded, stroked white background, show the middle separator and add padding. Otherwise the
 * layout's own defaults stay. bind sets the title text and chooses the top margin for each item.
 */
package com.zomato.chatsdk.chatuikit.rv.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.ChatSectionHeaderData
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.ui.atomiclib.atom.ZSeparator
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.setMargin
import com.zomato.ui.atomiclib.utils.setPaddingDimens
import com.zomato.ui.atomiclib.utils.setPartiallyRoundedRectangleBackgroundDrawableWithStroke
import com.zomato.ui.atomiclib.utils.setTextData

class ChatSectionHeaderVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val headerTitle: ZTextView = itemView.findViewById(R.id.header_title)
    
    init {
        val separator = itemView.findViewById<ZSeparator>(R.id.middle_separator)
        ChatUiKit.let { uiKit ->
            val corner = uiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_extra).toFloat()
            // All eight radii (an x and y value for each of four corners) get the same value, so
            // every corner is rounded equally.
            val radii = FloatArray(8) { corner }
            // A null init interface counts as disabled, because only an explicit true passes this
            // check.
            if (uiKit.chatUiInitInterface?.isNewSectionHeaderEnabled() == true) {
                val whiteTokenColor = uiKit.getColor(itemView.context, R.color.sushi_white)
                val indigo100Color = uiKit.getColor(itemView.context, R.color.sushi_indigo_100)
                val strokeWidth = uiKit.getDimensionPixelSize(R.dimen.border_stroke_width)
                headerTitle.setPartiallyRoundedRectangleBackgroundDrawableWithStroke(bgColor = whiteTokenColor,
                                                                                        radii = radii,
                                                                                        strokeColor = indigo100Color,
                                                                                        strokeWidth = strokeWidth)
                separator.visibility = View.VISIBLE
                headerTitle.setPaddingDimens(R.dimen.sushi_spacing_extra, R.dimen.sushi_spacing_mini,
                                                R.dimen.sushi_spacing_extra, R.dimen.sushi_spacing_mini)
            }
        }
    }
    
    fun bind(item: ChatSectionHeaderData) {
        headerTitle.setTextData(ZTextData.create(22, item.dateTextData, colorAttr = R.attr.color_text_secondary))
        // Both branches set the margin, so a recycled view never keeps the previous item's top
        // spacing.
        if (item.shouldAddTopMargin) {
            itemView.setMargin(top = R.dimen.sushi_spacing_base)
        } else {
            itemView.setMargin(top = R.dimen.dimen_0)
        }
    }
}
