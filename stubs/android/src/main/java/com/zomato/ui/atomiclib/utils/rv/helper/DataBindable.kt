// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv.helper

/** A view (or holder) that shows one item of type [T]; a null item is passed on as null. */
interface DataBindable<in T> {
    fun setData(t: T?)
}
