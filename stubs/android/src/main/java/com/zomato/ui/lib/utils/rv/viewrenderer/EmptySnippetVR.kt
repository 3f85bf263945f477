// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.utils.rv.viewrenderer

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.zomato.ui.atomiclib.utils.getColorFromData
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.BaseViewHolder
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.ViewRenderer
import com.zomato.ui.lib.organisms.snippets.crystal.data.EmptySnippetData

/** Shows [EmptySnippetData] items as blank gaps of their height, filled with their colour. */
class EmptySnippetVR : ViewRenderer<EmptySnippetData, BaseViewHolder>(EmptySnippetData::class.java) {

    override fun createViewHolder(parent: ViewGroup): BaseViewHolder =
        BaseViewHolder(View(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
        })

    override fun bindView(item: EmptySnippetData, holder: BaseViewHolder?) {
        super.bindView(item, holder)
        val view = holder?.itemView ?: return
        view.layoutParams = view.layoutParams.apply {
            height = ((item.height ?: 0) * view.resources.displayMetrics.density).toInt()
        }
        view.setBackgroundColor(getColorFromData(view.context, item.bgColor) ?: Color.TRANSPARENT)
    }
}
