// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv.viewrenderer.viewholder

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zomato.ui.atomiclib.utils.rv.adapter.UniversalAdapter
import com.zomato.ui.atomiclib.utils.rv.data.BaseHorizontalData
import com.zomato.ui.atomiclib.utils.rv.data.HorizontalRvData
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import com.zomato.ui.atomiclib.utils.rv.helper.SpanLayoutConfigGridLayoutManager
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.HorizontalListVR
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.HorizontalLoadMoreProvider
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.ViewRenderer

/**
 * Holds a horizontal RecyclerView (the view itself, or the first one inside it) with its own
 * [adapter] over [renderers]. Scrolling to the last item asks [horizontalLoadMoreProvider] for
 * more; when a scroll settles, [interaction] hears the first visible position.
 */
open class HorizontalListViewHolder(
    view: View,
    renderers: MutableList<in ViewRenderer<UniversalRvData, RecyclerView.ViewHolder>>,
    private val horizontalLoadMoreProvider: HorizontalLoadMoreProvider<BaseHorizontalData>?,
    private val interaction: HorizontalListVR.HorizontalListVHInteraction?
) : RecyclerView.ViewHolder(view) {

    val adapter: UniversalAdapter = UniversalAdapter(renderers)

    protected val recyclerView: RecyclerView = findRecyclerView(view)
        ?: throw IllegalArgumentException("HorizontalListViewHolder needs a RecyclerView in its view")

    private var data: HorizontalRvData? = null

    /** The layout manager of the list: a one-row horizontal grid over the adapter's items. */
    open val spanLayoutConfigGridLayoutManager: SpanLayoutConfigGridLayoutManager
        get() = SpanLayoutConfigGridLayoutManager(
            itemView.context,
            orientation = RecyclerView.HORIZONTAL,
            dataProvider = object : SpanLayoutConfigGridLayoutManager.DataProvider {
                override fun getItemAtPosition(position: Int): Any? = adapter.getItem(position)
            }
        )

    init {
        recyclerView.layoutManager = spanLayoutConfigGridLayoutManager
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val current = data ?: return
                val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                if (dx > 0 && manager.findLastVisibleItemPosition() == adapter.itemCount - 1) {
                    horizontalLoadMoreProvider?.onLoadMore(current)
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return
                val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                interaction?.onHorizontalListScrolled(data, manager.findFirstVisibleItemPosition())
            }
        })
    }

    /** Shows the items of [data], replacing what the list showed before. */
    open fun bindData(data: HorizontalRvData) {
        this.data = data
        adapter.setItems(data.horizontalListItems)
    }

    private fun findRecyclerView(view: View): RecyclerView? {
        if (view is RecyclerView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findRecyclerView(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }
}
