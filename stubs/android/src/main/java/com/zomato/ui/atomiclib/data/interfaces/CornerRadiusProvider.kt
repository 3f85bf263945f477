// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data.interfaces

/** Data that rounds its view's corners (radius in dp). */
interface CornerRadiusProvider {
    var cornerRadius: Int?
}
