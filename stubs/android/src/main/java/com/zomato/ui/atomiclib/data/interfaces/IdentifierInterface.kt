// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data.interfaces

/** Data with an id of its own. */
interface IdentifierInterface {
    val id: String?
}
