// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data

import java.io.Serializable

/**
 * A colour as the server sends it: a palette name ("red", "grey", "theme", "black", "white")
 * with a shade ("050" .. "900"), or a design token in [bucket]; [alpha]/[transparency] scale it,
 * [hex] is a literal "#RRGGBB" value, [path] names where a themed colour is looked up.
 */
data class ColorData(
    val color: String? = null,
    val shade: String? = null,
    val alpha: Double? = null,
    val transparency: Double? = null,
    val hex: String? = null,
    val darkHex: String? = null,
    val bucket: BucketData? = null,
    val darkBucket: BucketData? = null,
    val name: String? = null,
    var path: String? = null
) : Serializable {

    /** The palette name (what the server calls the colour type). */
    val type: String?
        get() = color
}
