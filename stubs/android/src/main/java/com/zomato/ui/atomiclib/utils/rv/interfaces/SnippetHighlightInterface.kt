// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv.interfaces

import com.zomato.ui.atomiclib.data.ColorData
import java.io.Serializable

/** An item whose row is highlighted: a coloured mark on one side of its background. */
interface SnippetHighlightInterface {
    val highlightData: HighlightData?
}

/** The highlight of a row: which side it is on ("left", "right", ...) and its colour. */
data class HighlightData(
    val highlightAlignment: String? = null,
    val highlightColor: ColorData? = null
) : Serializable
