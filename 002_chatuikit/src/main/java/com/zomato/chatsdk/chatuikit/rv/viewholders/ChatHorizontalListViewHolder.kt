/*
 * Provides a horizontal list view holder for chat lists, with its own grid layout manager that
 * fetches items from the holder's adapter by position. The parent class is given the view,
 * renderers, optional load-more provider and interaction, and reads the overridden property to get
 * its layout manager.
 */
package com.zomato.chatsdk.chatuikit.rv.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zomato.ui.atomiclib.utils.rv.data.BaseHorizontalData
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import com.zomato.ui.atomiclib.utils.rv.helper.SpanLayoutConfigGridLayoutManager
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.HorizontalListVR
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.HorizontalLoadMoreProvider
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.ViewRenderer
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.viewholder.HorizontalListViewHolder

class ChatHorizontalListViewHolder(
    view: View,
    val renderers: MutableList<in ViewRenderer<UniversalRvData, RecyclerView.ViewHolder>>,
    horizontalLoadMoreProvider: HorizontalLoadMoreProvider<BaseHorizontalData>? = null,
    interaction: HorizontalListVR.HorizontalListVHInteraction? = null,
) : HorizontalListViewHolder(view, renderers, horizontalLoadMoreProvider, interaction) {
    /**
     * Every read of this getter builds a new manager, so a caller that needs one instance must
     * keep the first result.
     */
    override val spanLayoutConfigGridLayoutManager: SpanLayoutConfigGridLayoutManager
        get() {
            val dataProvider =
                object : SpanLayoutConfigGridLayoutManager.DataProvider {
                    override fun getItemAtPosition(position: Int) = adapter.getItem(position)
                }
            // Predictive item animations are off, and setRecycleChildrenOnDetach(false) keeps
            // child views out of the recycled pool when the list detaches from its window.
            return object :
                    SpanLayoutConfigGridLayoutManager(
                        context = itemView.context,
                        orientation = RecyclerView.HORIZONTAL,
                        dataProvider = dataProvider,
                    ) {
                    override fun supportsPredictiveItemAnimations(): Boolean = false
                }
                .apply { setRecycleChildrenOnDetach(false) }
        }
}
