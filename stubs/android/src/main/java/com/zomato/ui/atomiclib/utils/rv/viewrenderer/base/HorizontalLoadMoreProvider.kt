// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv.viewrenderer.base

/** Asked for more items when a horizontal list is scrolled to its last item. */
interface HorizontalLoadMoreProvider<T> {
    fun onLoadMore(data: T)
}
