// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.utils.rv.viewrenderer

import android.view.ViewGroup
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewHolder
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewRenderer
import com.zomato.ui.lib.organisms.snippets.imagetext.v2type79.V2ImageTextSnippetType79Data
import com.zomato.ui.lib.organisms.snippets.imagetext.v2type79.ZV2ImageTextSnippetType79

/** Shows [V2ImageTextSnippetType79Data] items as [ZV2ImageTextSnippetType79] rows. */
class V2ImageTextSnippetType79VR(
    private val interaction: ZV2ImageTextSnippetType79.ZV2ImageTextSnippetType79Interaction?
) : DataBindableViewRenderer<V2ImageTextSnippetType79Data>(V2ImageTextSnippetType79Data::class.java) {

    override fun createViewHolder(parent: ViewGroup): DataBindableViewHolder<V2ImageTextSnippetType79Data> {
        val view = ZV2ImageTextSnippetType79(parent.context, interaction = interaction).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return DataBindableViewHolder(view, view)
    }
}
