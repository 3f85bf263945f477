// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv.helper

import com.zomato.ui.atomiclib.utils.rv.data.SpanLayoutConfigData

/**
 * The share of a grid row an item takes: one of [columns] equal columns. A full-width item has
 * one column.
 */
class SpanLayoutConfig private constructor(val columns: Int) {

    /** The span size of the item in a grid of [spanCount] spans, at least 1 and at most a row. */
    fun getSpanSize(spanCount: Int): Int = (spanCount / columns).coerceIn(1, maxOf(spanCount, 1))

    companion object {
        private const val LAYOUT_TYPE_GRID = "grid"

        /** A "grid" with a positive section count splits a row into that many columns. */
        @JvmStatic
        fun get(data: SpanLayoutConfigData): SpanLayoutConfig {
            val sections = data.sectionCount
            return if (data.layoutType == LAYOUT_TYPE_GRID && sections != null && sections > 0) {
                SpanLayoutConfig(sections)
            } else {
                SpanLayoutConfig(1)
            }
        }
    }
}
