// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.organisms.snippets.icontext

import android.view.ViewGroup
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewHolder
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewRenderer

/** Shows [ZIconTextSnippetType1Data] items as [ZIconTextSnippetType1] rows. */
class IconTextViewRendererType1 :
    DataBindableViewRenderer<ZIconTextSnippetType1Data>(ZIconTextSnippetType1Data::class.java) {

    override fun createViewHolder(parent: ViewGroup): DataBindableViewHolder<ZIconTextSnippetType1Data> {
        val view = ZIconTextSnippetType1(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return DataBindableViewHolder(view, view)
    }
}
