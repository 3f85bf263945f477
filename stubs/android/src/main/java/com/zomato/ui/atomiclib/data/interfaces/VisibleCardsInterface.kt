// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data.interfaces

/** Data of a carousel that tells how many cards fit the screen width at once. */
interface VisibleCardsInterface {
    val visibleCards: Float?
}
