// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.utils.rv.viewrenderer

import android.view.ViewGroup
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewHolder
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewRenderer
import com.zomato.ui.lib.organisms.snippets.imagetext.v2_type9.V2ImageTextSnippetDataType9
import com.zomato.ui.lib.organisms.snippets.imagetext.v2_type9.V2ImageTextSnippetType9Interaction
import com.zomato.ui.lib.organisms.snippets.imagetext.v2_type9.ZV2ImageTextSnippetType9

/** Shows [V2ImageTextSnippetDataType9] items as [ZV2ImageTextSnippetType9] banners. */
class ImageTextViewRendererV2Type9(
    private val interaction: V2ImageTextSnippetType9Interaction?
) : DataBindableViewRenderer<V2ImageTextSnippetDataType9>(V2ImageTextSnippetDataType9::class.java) {

    override fun createViewHolder(parent: ViewGroup): DataBindableViewHolder<V2ImageTextSnippetDataType9> {
        val view = ZV2ImageTextSnippetType9(parent.context, interaction = interaction).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return DataBindableViewHolder(view, view)
    }
}
