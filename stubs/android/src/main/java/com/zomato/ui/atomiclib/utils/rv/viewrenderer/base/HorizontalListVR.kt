// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv.viewrenderer.base

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zomato.ui.atomiclib.utils.rv.data.BaseHorizontalData
import com.zomato.ui.atomiclib.utils.rv.data.HorizontalRvData
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.viewholder.HorizontalListViewHolder

/**
 * Shows a [HorizontalRvData] as a horizontally scrolling list whose own items are drawn by
 * [renderers].
 */
open class HorizontalListVR(
    private val renderers: MutableList<in ViewRenderer<UniversalRvData, RecyclerView.ViewHolder>>,
    private val horizontalLoadMoreProvider: HorizontalLoadMoreProvider<BaseHorizontalData>? = null,
    private val interaction: HorizontalListVHInteraction? = null
) : ViewRenderer<HorizontalRvData, HorizontalListViewHolder>(HorizontalRvData::class.java) {

    /** Told where a horizontal list came to rest after the user scrolled it. */
    interface HorizontalListVHInteraction {
        fun onHorizontalListScrolled(data: HorizontalRvData?, firstVisiblePosition: Int)
    }

    override fun createViewHolder(parent: ViewGroup): HorizontalListViewHolder {
        val list = RecyclerView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        return HorizontalListViewHolder(list, renderers, horizontalLoadMoreProvider, interaction)
    }

    override fun bindView(item: HorizontalRvData, holder: HorizontalListViewHolder?) {
        super.bindView(item, holder)
        holder?.bindData(item)
    }
}
