// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data

import com.zomato.ui.atomiclib.data.text.ZColorData
import java.io.Serializable

/**
 * A linear gradient: [colors] from start to end (left to right).
 * A stroke colour can be set on it for the view that draws it.
 */
data class GradientColorData(
    val colors: List<ColorData>? = null
) : Serializable {

    @Transient
    private var strokeColor: ZColorData? = null

    fun setStrokeColor(strokeColor: ZColorData?) {
        this.strokeColor = strokeColor
    }

    fun getStrokeColor(): ZColorData? = strokeColor
}
