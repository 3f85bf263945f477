// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data.interfaces

import java.io.Serializable

/** The four corner radii of a snippet in dp; null leaves that corner square. */
data class SnippetCornerRadiusData(
    val tlTopRadius: Float? = null,
    val trTopRadius: Float? = null,
    val brBottomRadius: Float? = null,
    val blBottomRadius: Float? = null
) : Serializable {

    val topLeftRadius: Float?
        get() = tlTopRadius

    val topRightRadius: Float?
        get() = trTopRadius

    val bottomRightRadius: Float?
        get() = brBottomRadius

    val bottomLeftRadius: Float?
        get() = blBottomRadius
}
