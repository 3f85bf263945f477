/*
 * Vertical grid layout manager with 12 spans that takes each item's span layout from the given
 * AdapterItemProvider. Predictive item animations are turned off, so RecyclerView runs simple
 * change animations instead of predictive ones.
 */
package com.zomato.chatsdk.activities.fragments

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.zomato.chatsdk.chatsdk.AdapterItemProvider
import com.zomato.ui.atomiclib.utils.rv.helper.SpanLayoutConfigGridLayoutManager

internal class ChatGenericListingLayoutManager(
    context: Context?,
    adapterDataProvider: AdapterItemProvider,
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
