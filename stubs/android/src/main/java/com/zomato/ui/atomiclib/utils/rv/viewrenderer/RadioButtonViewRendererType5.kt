// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv.viewrenderer

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zomato.ui.atomiclib.data.radiobutton.type5.ZRadioButton5Data
import com.zomato.ui.atomiclib.snippets.radiobutton.type5.ZRadioButtonSnippetType5
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewHolder
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewRenderer

/**
 * Shows each [ZRadioButton5Data] as a form radio option row that reports to [interaction]. An
 * [UpdateSelectedStatePayload] changes only the shown selection.
 */
class RadioButtonViewRendererType5(
    private val interaction: ZRadioButtonSnippetType5.Interaction
) : DataBindableViewRenderer<ZRadioButton5Data>(ZRadioButton5Data::class.java) {

    /** Partial update: the option is now (un)selected. */
    class UpdateSelectedStatePayload(val isSelected: Boolean)

    override fun createViewHolder(parent: ViewGroup): DataBindableViewHolder<ZRadioButton5Data> {
        val snippet = ZRadioButtonSnippetType5(parent.context, interaction = interaction).apply {
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        return DataBindableViewHolder(snippet, snippet)
    }

    override fun rebindView(
        item: ZRadioButton5Data,
        holder: DataBindableViewHolder<ZRadioButton5Data>?,
        payloads: List<Any>
    ) {
        super.rebindView(item, holder, payloads)
        val snippet = holder?.itemView as? ZRadioButtonSnippetType5 ?: return
        payloads.forEach {
            if (it is UpdateSelectedStatePayload) snippet.setSelectedState(it.isSelected)
        }
    }
}
