/*
 * Renders SeparatorMessageType1Data items by inflating the separator layout into a
 * SeparatorMessageVH. On every bind it calls the base renderer's bindView before handing the item
 * to the holder.
 */
package com.zomato.chatsdk.chatuikit.rv.renderers

import android.view.LayoutInflater
import android.view.ViewGroup
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.SeparatorMessageType1Data
import com.zomato.chatsdk.chatuikit.rv.viewholders.SeparatorMessageVH
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.ViewRenderer

class SeparatorMessageVR: ViewRenderer<SeparatorMessageType1Data, SeparatorMessageVH>(SeparatorMessageType1Data::class.java) {
    override fun createViewHolder(parent: ViewGroup): SeparatorMessageVH {
        return SeparatorMessageVH(LayoutInflater.from(parent.context).inflate(R.layout.chat_separator_message, parent, false))
    }

    override fun bindView(
        item: SeparatorMessageType1Data,
        holder: SeparatorMessageVH?
    ) {
        super.bindView(item, holder)
        // A null holder skips the bind silently rather than failing.
        holder?.bind(item)
    }
}
