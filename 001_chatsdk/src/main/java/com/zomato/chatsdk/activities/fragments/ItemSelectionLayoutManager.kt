/*
 * Vertical grid layout manager with 12 spans that takes each item's span layout from the given
 * AdapterDataProvider. Predictive item animations are off, so RecyclerView uses simple change
 * animations.
 */
package com.zomato.chatsdk.activities.fragments

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.zomato.chatsdk.chatsdk.AdapterDataProvider
import com.zomato.ui.atomiclib.utils.rv.helper.SpanLayoutConfigGridLayoutManager

internal class ItemSelectionLayoutManager(
    context: Context?,
    adapterDataProvider: AdapterDataProvider,
) : SpanLayoutConfigGridLayoutManager(
    context,
    SPAN_COUNT,
    RecyclerView.VERTICAL,
    adapterDataProvider
) {
    companion object {
        const val SPAN_COUNT = 12
    }

    override fun supportsPredictiveItemAnimations(): Boolean = false

}
