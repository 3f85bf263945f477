// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.utils.rv.viewrenderer

import android.view.ViewGroup
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewHolder
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewRenderer
import com.zomato.ui.lib.organisms.snippets.imagetext.type27.ImageTextSnippetDataType27
import com.zomato.ui.lib.organisms.snippets.imagetext.type27.ZImageTextSnippetType27

/** Shows [ImageTextSnippetDataType27] items as [ZImageTextSnippetType27] cards. */
class ImageTextViewRendererType27(
    private val interaction: ZImageTextSnippetType27.ImageTextSnippetType27Interaction?
) : DataBindableViewRenderer<ImageTextSnippetDataType27>(ImageTextSnippetDataType27::class.java) {

    override fun createViewHolder(parent: ViewGroup): DataBindableViewHolder<ImageTextSnippetDataType27> {
        val view = ZImageTextSnippetType27(parent.context, interaction = interaction).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return DataBindableViewHolder(view, view)
    }
}
