// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.utils.rv.viewrenderer

import android.view.ViewGroup
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewHolder
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewRenderer
import com.zomato.ui.lib.utils.rv.data.SnippetHeaderType4DataV2
import com.zomato.ui.lib.organisms.snippets.headers.ZSnippetHeaderType4V2

/** Shows [SnippetHeaderType4DataV2] items as [ZSnippetHeaderType4V2] headers. */
class ZSnippetHeaderType4V2ViewRenderer(
    private val interaction: ZSnippetHeaderType4V2.ZSnippetHeaderType4V2Interaction?
) : DataBindableViewRenderer<SnippetHeaderType4DataV2>(SnippetHeaderType4DataV2::class.java) {

    override fun createViewHolder(parent: ViewGroup): DataBindableViewHolder<SnippetHeaderType4DataV2> {
        val view = ZSnippetHeaderType4V2(parent.context, interaction = interaction).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return DataBindableViewHolder(view, view)
    }
}
