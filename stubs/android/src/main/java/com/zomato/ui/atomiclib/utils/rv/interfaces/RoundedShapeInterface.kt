// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv.interfaces

/** An item whose row background is rounded: top and bottom corner radii in dp. */
interface RoundedShapeInterface {
    var topRadius: Float?
    var bottomRadius: Float?
}
