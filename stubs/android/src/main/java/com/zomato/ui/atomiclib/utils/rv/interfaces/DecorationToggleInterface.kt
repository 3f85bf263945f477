// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv.interfaces

/** An item that turns the background decoration of its row on or off. */
interface DecorationToggleInterface {
    fun shouldDecorate(): Boolean
}
