// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv.helper

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData

/**
 * A grid whose span sizes come from the items: an item that is a [SpanLayoutConfigProvider] with a
 * config takes its share of the row, every other item takes the whole row. [dataProvider] gives
 * the item at a position; without one every item takes the whole row.
 */
open class SpanLayoutConfigGridLayoutManager @JvmOverloads constructor(
    context: Context?,
    spanCount: Int = 1,
    orientation: Int = RecyclerView.VERTICAL,
    private val dataProvider: DataProvider? = null
) : GridLayoutManager(context, spanCount, orientation, false) {

    /** A vertical 12-span grid that reads the items through [spanLayoutConfigProvider]. */
    constructor(context: Context?, spanLayoutConfigProvider: (Int) -> UniversalRvData?) : this(
        context,
        12,
        RecyclerView.VERTICAL,
        object : DataProvider {
            override fun getItemAtPosition(position: Int): Any? = spanLayoutConfigProvider(position)
        }
    )

    interface DataProvider {
        fun getItemAtPosition(position: Int): Any?
    }

    init {
        spanSizeLookup = object : SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val totalSpans = this@SpanLayoutConfigGridLayoutManager.spanCount
                val config = (dataProvider?.getItemAtPosition(position) as? SpanLayoutConfigProvider)
                    ?.spanLayoutConfig
                return config?.getSpanSize(totalSpans) ?: totalSpans
            }
        }
    }
}
