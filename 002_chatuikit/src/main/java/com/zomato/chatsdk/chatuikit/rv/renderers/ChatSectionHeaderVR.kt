/*
 * Renders ChatSectionHeaderData rows by inflating the chat_section_header layout into a
 * ChatSectionHeaderVH, which fills the view on each bind.
 */
package com.zomato.chatsdk.chatuikit.rv.renderers

import android.view.LayoutInflater
import android.view.ViewGroup
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.ChatSectionHeaderData
import com.zomato.chatsdk.chatuikit.rv.viewholders.ChatSectionHeaderVH
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.ViewRenderer

class ChatSectionHeaderVR: ViewRenderer<ChatSectionHeaderData, ChatSectionHeaderVH>(ChatSectionHeaderData::class.java) {

    override fun createViewHolder(parent: ViewGroup): ChatSectionHeaderVH {
        // Passing false attaches nothing now: the RecyclerView adds the view itself, while parent
        // still supplies the layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.chat_section_header, parent, false)
        return ChatSectionHeaderVH(view)
    }

    override fun bindView(item: ChatSectionHeaderData, holder: ChatSectionHeaderVH?) {
        super.bindView(item, holder)
        holder?.bind(item)
    }
}
