// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.organisms.snippets.imagetext.v3type30

import android.view.ViewGroup
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewHolder
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewRenderer

/** Shows [V3ImageTextSnippetDataType30] items as [ZV3ImageTextSnippetType30] cards. */
class V3ImageTextViewRendererType30(
    private val interaction: ZV3ImageTextSnippetType30.V3ImageTextSnippetType30Interaction?
) : DataBindableViewRenderer<V3ImageTextSnippetDataType30>(V3ImageTextSnippetDataType30::class.java) {

    override fun createViewHolder(parent: ViewGroup): DataBindableViewHolder<V3ImageTextSnippetDataType30> {
        val view = ZV3ImageTextSnippetType30(parent.context, interaction = interaction).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return DataBindableViewHolder(view, view)
    }
}
