// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.utils.rv.viewrenderer

import android.view.ViewGroup
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewHolder
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewRenderer
import com.zomato.ui.lib.organisms.snippets.checkbox.type1.CheckBoxModel
import com.zomato.ui.lib.organisms.snippets.checkbox.typedropdown.ZCheckboxSnippet

/** Shows [CheckBoxModel] items as checkbox rows. */
class ZCheckboxSnippetVR(
    private val interaction: ZCheckboxSnippet.ZChecboxSnippetInteraction?
) : DataBindableViewRenderer<CheckBoxModel>(CheckBoxModel::class.java) {

    override fun createViewHolder(parent: ViewGroup): DataBindableViewHolder<CheckBoxModel> {
        val view = ZCheckboxSnippet(parent.context, interaction = interaction).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return DataBindableViewHolder(view, view)
    }
}
