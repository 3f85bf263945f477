/*
 * Renders ChatMediaCarouselSnippetItemData entries by creating a ChatMediaCarouselItemSnippet with
 * the optional interaction callback and wrapping it in a DataBindableViewHolder, with binding left
 * to DataBindableViewRenderer.
 */
package com.zomato.chatsdk.chatuikit.rv.renderers

import android.view.ViewGroup
import com.zomato.chatsdk.chatuikit.snippets.ChatMediaCarouselItemSnippet
import com.zomato.chatsdk.chatuikit.snippets.data.ChatMediaCarouselSnippetItemData
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewHolder
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewRenderer
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.ViewWidth

/**
 * viewWidth defaults to 2 here, while the other DataBindableViewRenderer subclasses above default
 * to 1.
 */
class ChatMediaCarouselItemVR(
    val interaction: ChatMediaCarouselItemSnippet.ChatMediaCarouselItemSnippetInteraction? = null,
    @ViewWidth viewWidth: Int = 2
) : DataBindableViewRenderer<ChatMediaCarouselSnippetItemData>(
    ChatMediaCarouselSnippetItemData::class.java, viewWidth
) {

    override fun createViewHolder(parent: ViewGroup): DataBindableViewHolder<ChatMediaCarouselSnippetItemData> {
        val snippet =
            ChatMediaCarouselItemSnippet(parent.context, interaction = interaction)
        // The snippet is passed as both the holder's view and its second constructor argument.
        return DataBindableViewHolder(snippet, snippet)
    }

}
