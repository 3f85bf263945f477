// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv.viewrenderer

/** A holder (or view) told by its adapter when it is attached to and detached from the window. */
interface WindowAwareItemViewHolder {
    fun onAttachToWindow()
    fun onDetachFromWindow()
}
