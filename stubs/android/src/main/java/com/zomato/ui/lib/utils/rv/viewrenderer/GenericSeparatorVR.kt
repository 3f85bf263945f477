// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.utils.rv.viewrenderer

import android.view.ViewGroup
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewHolder
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewRenderer
import com.zomato.ui.atomiclib.snippets.SnippetConfigSeparatorType
import com.zomato.ui.lib.snippets.SnippetConfigSeparatorTypeView

/** Shows separator rows ([SnippetConfigSeparatorType]) as lines, dashes or bands. */
class GenericSeparatorVR : DataBindableViewRenderer<SnippetConfigSeparatorType>(SnippetConfigSeparatorType::class.java) {

    override fun createViewHolder(parent: ViewGroup): DataBindableViewHolder<SnippetConfigSeparatorType> {
        val view = SnippetConfigSeparatorTypeView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return DataBindableViewHolder(view, view)
    }
}
