/*
 * Shows a separator row in the chat list. The title view gets a white background with an
 * indigo_100 stroke and rounded corners once, when the holder is built. bind only swaps the text,
 * so the styling is not redone for each item.
 */
package com.zomato.chatsdk.chatuikit.rv.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.SeparatorMessageType1Data
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.setPartiallyRoundedRectangleBackgroundDrawableWithStroke
import com.zomato.ui.atomiclib.utils.setTextData

class SeparatorMessageVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val titleView: ZTextView = itemView.findViewById(R.id.header_title)

    init {
        // The same radius fills all eight entries of the array passed below, so every corner is
        // rounded alike.
        val radius =
            ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_extra).toFloat()
        titleView.setPartiallyRoundedRectangleBackgroundDrawableWithStroke(
            ChatUiKit.getColor(itemView.context, R.color.sushi_white),
            floatArrayOf(
                radius,
                radius,
                radius,
                radius,
                radius,
                radius,
                radius,
                radius
            ),
            ChatUiKit.getColor(itemView.context, R.color.sushi_indigo_100),
            ChatUiKit.getDimensionPixelSize(R.dimen.border_stroke_width)
        )
    }

    fun bind(item: SeparatorMessageType1Data) {
        // Text type 22 with grey_700 given as defaultTextColor; the message text comes straight
        // from the item.
        titleView.setTextData(
            ZTextData.Companion.create(
                22,
                item.message,
                defaultTextColor = R.color.sushi_grey_700
            )
        )
    }

}
