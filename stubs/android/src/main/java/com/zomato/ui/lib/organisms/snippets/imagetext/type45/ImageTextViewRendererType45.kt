// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.organisms.snippets.imagetext.type45

import android.view.ViewGroup
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewHolder
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewRenderer

/** Shows [ImageTextSnippetDataType45] items as [ZImageTextSnippetType45] tiles. */
class ImageTextViewRendererType45(
    private val interaction: ZImageTextSnippetType45.ImageTextSnippetType45Interaction?
) : DataBindableViewRenderer<ImageTextSnippetDataType45>(ImageTextSnippetDataType45::class.java) {

    override fun createViewHolder(parent: ViewGroup): DataBindableViewHolder<ImageTextSnippetDataType45> {
        val view = ZImageTextSnippetType45(parent.context, interaction = interaction).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return DataBindableViewHolder(view, view)
    }
}
