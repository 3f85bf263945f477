// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data.image

import com.zomato.ui.atomiclib.data.ColorData
import java.io.Serializable

/**
 * A border: stroke [width] and corner [radius] in dp, its [colors] (the first one strokes),
 * which sides are drawn ([config], all when null) and its [type] ("solid", "dashed").
 */
data class Border(
    val width: Int? = null,
    val colors: List<ColorData>? = null,
    val radius: Int? = null,
    val config: Config? = null,
    val type: String? = null
) : Serializable {

    /** Which sides of the border are drawn; null counts as drawn. */
    data class Config(
        val left: Boolean? = null,
        val top: Boolean? = null,
        val right: Boolean? = null,
        val bottom: Boolean? = null
    ) : Serializable
}
