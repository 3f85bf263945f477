// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.utils.rv.viewrenderer

import android.view.ViewGroup
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.BaseViewHolder
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.ViewRenderer
import com.zomato.ui.atomiclib.utils.setTextData
import com.zomato.ui.lib.data.ztextview.ZTextViewItemRendererData

/** Shows [ZTextViewItemRendererData] items as a ZTextView with the margins and paddings of their layout config. */
class ZTextViewItemVR : ViewRenderer<ZTextViewItemRendererData, BaseViewHolder>(ZTextViewItemRendererData::class.java) {

    override fun createViewHolder(parent: ViewGroup): BaseViewHolder =
        BaseViewHolder(ZTextView(parent.context).apply {
            layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        })

    override fun bindView(item: ZTextViewItemRendererData, holder: BaseViewHolder?) {
        super.bindView(item, holder)
        val textView = holder?.itemView as? ZTextView ?: return
        textView.setTextData(item.data.zTextData)
        val config = item.data.layoutConfigData
        val resources = textView.resources
        val px = { res: Int -> if (res != 0) resources.getDimensionPixelOffset(res) else 0 }
        (textView.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.marginStart = px(config?.marginStart ?: 0)
            it.topMargin = px(config?.marginTop ?: 0)
            it.marginEnd = px(config?.marginEnd ?: 0)
            it.bottomMargin = px(config?.marginBottom ?: 0)
            textView.layoutParams = it
        }
        textView.setPaddingRelative(
            px(config?.paddingStart ?: 0),
            px(config?.paddingTop ?: 0),
            px(config?.paddingEnd ?: 0),
            px(config?.paddingBottom ?: 0)
        )
    }
}
