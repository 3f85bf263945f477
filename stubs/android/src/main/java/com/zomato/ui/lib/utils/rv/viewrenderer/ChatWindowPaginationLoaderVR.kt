// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.utils.rv.viewrenderer

import android.view.ViewGroup
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewHolder
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewRenderer
import com.zomato.ui.lib.data.progress.ChatWindowPaginationLoaderData
import com.zomato.ui.lib.organisms.snippets.progress.ChatWindowPaginationLoaderView

/** Shows the top loader row of a chat list. */
class ChatWindowPaginationLoaderVR : DataBindableViewRenderer<ChatWindowPaginationLoaderData>(ChatWindowPaginationLoaderData::class.java) {

    override fun createViewHolder(parent: ViewGroup): DataBindableViewHolder<ChatWindowPaginationLoaderData> {
        val view = ChatWindowPaginationLoaderView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return DataBindableViewHolder(view, view)
    }
}
