// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.utils.rv.viewrenderer

import android.view.ViewGroup
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewHolder
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewRenderer
import com.zomato.ui.lib.organisms.snippets.checkbox.typedropdown.ZMultiSelectDropdownCheckboxSnippetData
import com.zomato.ui.lib.organisms.snippets.checkbox.typedropdown.ZMultiSelectDropdownCheckboxSnippet

/** Shows [ZMultiSelectDropdownCheckboxSnippetData] items as checkbox dropdowns. */
class ZMultiSelectDropdownCheckboxSnippetVR(
    private val interaction: ZMultiSelectDropdownCheckboxSnippet.ZMultiSelectDropdownCheckboxSnippetInteraction?
) : DataBindableViewRenderer<ZMultiSelectDropdownCheckboxSnippetData>(ZMultiSelectDropdownCheckboxSnippetData::class.java) {

    override fun createViewHolder(parent: ViewGroup): DataBindableViewHolder<ZMultiSelectDropdownCheckboxSnippetData> {
        val view = ZMultiSelectDropdownCheckboxSnippet(parent.context, interaction = interaction).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return DataBindableViewHolder(view, view)
    }
}
