/*
 * Renders ChatWindowPaginationLoaderData rows in the recycler view. For each view holder it builds
 * a ChatWindowPaginationLoaderSnippet and hands it the renderer's interaction, which may be null.
 */
package com.zomato.chatsdk.chatuikit.rv.renderers

import android.view.ViewGroup
import com.zomato.chatsdk.chatuikit.data.ChatWindowPaginationLoaderData
import com.zomato.chatsdk.chatuikit.snippets.ChatWindowPaginationLoaderSnippet
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewHolder
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewRenderer

class ChatWindowPaginationLoaderVR(val interaction: ChatWindowPaginationLoaderSnippet.ChatWindowPaginationLoaderInteraction?) : DataBindableViewRenderer<ChatWindowPaginationLoaderData>(ChatWindowPaginationLoaderData::class.java) {
    override fun createViewHolder(parent: ViewGroup): DataBindableViewHolder<ChatWindowPaginationLoaderData> {
        val snippet = ChatWindowPaginationLoaderSnippet(ctx = parent.context, interaction = interaction)
        // The same snippet is given as both arguments, so it serves as the holder's view and as
        // the DataBindable that receives the data.
        return DataBindableViewHolder(snippet, snippet)
    }
}
