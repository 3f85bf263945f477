// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv.data

/** How a list lays out its children: [layoutType] ("grid", ...) with [sectionCount] columns. */
data class SpanLayoutConfigData(
    val layoutType: String?,
    val sectionCount: Int?
)
