// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv.viewrenderer

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zomato.ui.atomiclib.data.radiobutton.type3.ZRadioButton3Data
import com.zomato.ui.atomiclib.snippets.radiobutton.type3.ZRadioButtonSnippetType3
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewHolder
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewRenderer

/** Shows each [ZRadioButton3Data] as a radio option row that reports to [interaction]. */
class RadioButtonViewRendererType3(
    private val interaction: ZRadioButtonSnippetType3.Interaction?
) : DataBindableViewRenderer<ZRadioButton3Data>(ZRadioButton3Data::class.java) {

    override fun createViewHolder(parent: ViewGroup): DataBindableViewHolder<ZRadioButton3Data> {
        val snippet = ZRadioButtonSnippetType3(parent.context, interaction = interaction).apply {
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        return DataBindableViewHolder(snippet, snippet)
    }
}
