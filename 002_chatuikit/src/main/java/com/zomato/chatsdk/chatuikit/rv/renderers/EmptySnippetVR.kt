/*
 * Renders EmptySnippetData as a blank spacer. createViewHolder inflates layout_empty_space, and
 * bindView sets that view's height from the item.
 */
package com.zomato.chatsdk.chatuikit.rv.renderers

import android.view.LayoutInflater
import android.view.ViewGroup
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.EmptySnippetData
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.BaseViewHolder
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.ViewRenderer

class EmptySnippetVR : ViewRenderer<

        EmptySnippetData, BaseViewHolder
        >(EmptySnippetData::class.java) {

    // Inflating against the parent with attachToRoot false gives the view layout params of the
    // parent's type, while leaving the adding of the view to the list.
    override fun createViewHolder(parent: ViewGroup) =
        BaseViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_empty_space, parent, false)
        )

    override fun bindView(item: EmptySnippetData, holder: BaseViewHolder?) {
        super.bindView(item, holder)
        holder?.let {
            val height = item.height
            // If the view has no layout params, nothing changes. Otherwise the item height is
            // assigned as is, so it must already be in pixels or be a layout params constant.
            it.itemView.layoutParams?.height = height
        }
    }

}
