/*
 * Builds the RecyclerView holder for media-carousel chat items, so rows whose data is
 * ChatMediaCarouselSnippetData are drawn by a ChatMediaCarouselSnippet. The renderer keeps no
 * state beyond the optional interaction, which it hands to each snippet it creates.
 */
package com.zomato.chatsdk.chatuikit.rv.renderers

import android.view.ViewGroup
import com.zomato.chatsdk.chatuikit.snippets.ChatMediaCarouselSnippet
import com.zomato.chatsdk.chatuikit.snippets.data.ChatMediaCarouselSnippetData
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewHolder
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewRenderer
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.ViewWidth

class ChatMediaCarouselSnippetVR(
    val interaction: ChatMediaCarouselSnippet.ChatMediaCarouselSnippetInteraction? = null,
    @ViewWidth viewWidth: Int = 1
) : DataBindableViewRenderer<ChatMediaCarouselSnippetData>(
    ChatMediaCarouselSnippetData::class.java,
    viewWidth
) {

    override fun createViewHolder(parent: ViewGroup): DataBindableViewHolder<ChatMediaCarouselSnippetData> {
        // One snippet is made per holder from the parent's context, and that same snippet is
        // passed as both holder arguments.
        val chatMediaCarouselSnippet = ChatMediaCarouselSnippet(parent.context, interaction = interaction)
        return DataBindableViewHolder(chatMediaCarouselSnippet, chatMediaCarouselSnippet)
    }

}
