// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.utils.rv.viewrenderer

import android.view.ViewGroup
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewHolder
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewRenderer
import com.zomato.ui.lib.organisms.snippets.imagetext.v2type37.V2ImageTextSnippetDataType37
import com.zomato.ui.lib.organisms.snippets.imagetext.v2type37.V2ImageTextSnippetType37Interaction
import com.zomato.ui.lib.organisms.snippets.imagetext.v2type37.ZV2ImageTextSnippetType37

/** Shows [V2ImageTextSnippetDataType37] items as [ZV2ImageTextSnippetType37] cards. */
class V2ImageTextViewRendererType37(
    private val interaction: V2ImageTextSnippetType37Interaction?
) : DataBindableViewRenderer<V2ImageTextSnippetDataType37>(V2ImageTextSnippetDataType37::class.java) {

    override fun createViewHolder(parent: ViewGroup): DataBindableViewHolder<V2ImageTextSnippetDataType37> {
        val view = ZV2ImageTextSnippetType37(parent.context, interaction = interaction).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return DataBindableViewHolder(view, view)
    }
}
