/*
 * Shows a markdown system message with a yellow accent text color, underlined links and a rounded
 * background. It reports the message as read to the interaction the first time an unread item is
 * bound. The read flag is written back onto the data item, so rebinding the same item, as happens
 * when scrolling, does not call markMessageAsRead again.
 */
package com.zomato.chatsdk.chatuikit.rv.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.ChatCollectionData
import com.zomato.chatsdk.chatuikit.data.SystemMessageType1Data
import com.zomato.chatsdk.chatuikit.helpers.getSystemMessageBackgroundColor
import com.zomato.chatsdk.chatuikit.helpers.getSystemMessageTextColor
import com.zomato.chatsdk.chatuikit.helpers.linkifyMarkdown
import com.zomato.chatsdk.chatuikit.helpers.setRectangularBackground
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.setTextDataWithMarkdown

class SystemMessageType1Vh(
    itemView: View,
    val interaction: SystemMessageType1Interaction? = null
) :
    RecyclerView.ViewHolder(itemView) {

    private val title: ZTextView? = itemView.findViewById(R.id.title)

    fun bind(headerData: SystemMessageType1Data) {
        // When the message names no markdown version, version 2 is used.
        title?.setTextDataWithMarkdown(
            data = ZTextData.create(
                22,
                headerData.message,
                colorAttr = R.attr.color_text_accent_yellow_intense
            ),
            isUnderlineLink = true,
            markdownVersion = headerData.message.markDownVersion
                ?: 2
        )

        // Link color comes from headerData.linkColor; if ChatUiKit.getColor gives null for it, the
        // message's own text color is resolved instead.
        title?.linkifyMarkdown(
            linkColor = ChatUiKit.getColor(itemView.context, headerData.linkColor)
                ?: getSystemMessageTextColor(headerData.message.color, itemView.context),
        )

        itemView.setRectangularBackground(
            bgColor = getSystemMessageBackgroundColor(headerData.backgroundColor, itemView.context),
            cornerRadius = R.dimen.corner_radius_base
        )

        // Only an explicit false triggers the callback; a null hasPrimaryUserRead is skipped.
        if (headerData.hasPrimaryUserRead == false) {
            headerData.internalMessageId?.let {
                interaction?.markMessageAsRead(it)
            }
            // Set even when internalMessageId or interaction is null, so the callback is tried at
            // most once per data item.
            headerData.hasPrimaryUserRead = true
        }
    }

    interface SystemMessageType1Interaction : ChatCollectionData.ChatCollectionInteraction
}
