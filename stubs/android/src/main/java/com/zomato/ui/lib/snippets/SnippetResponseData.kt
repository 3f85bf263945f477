// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.snippets

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.image.Border
import com.zomato.ui.atomiclib.snippets.ItemSpacing
import com.zomato.ui.atomiclib.snippets.SnippetConfigSeparator
import com.zomato.ui.atomiclib.utils.rv.interfaces.HighlightData
import java.io.Serializable

/**
 * One snippet as the server sends it: its [type], how its items are laid out ([layoutData]), how
 * it is framed ([snippetConfig]) and its payload [snippetData] (under the JSON key "data"), an
 * object of the class that the snippet type names.
 */
open class SnippetResponseData(
    val id: String? = null,
    val type: String? = null,
    val layoutData: LayoutData? = null,
    val snippetConfig: SnippetConfig? = null,
    @SerializedName("data")
    var snippetData: Any? = null
) : Serializable

/**
 * How the items of a list snippet are laid out: [layoutType] "grid" or "carousel" with
 * [sectionCount] columns, only [collapsedCount] items shown until [isExpanded], [visibleCards]
 * cards across the screen in a carousel. [snippetType] names the kind of the items.
 */
data class LayoutData(
    val snippetType: String? = null,
    val layoutType: String? = null,
    val sectionCount: Int? = null,
    val collapsedCount: Int? = null,
    var isExpanded: Boolean? = null,
    val visibleCards: Float? = null
) : Serializable

/**
 * The frame of a snippet: separators above and below it, its border, its top and bottom corner
 * radii in dp, the space around its items and a highlight mark.
 */
data class SnippetConfig(
    val topSeparator: SnippetConfigSeparator? = null,
    val bottomSeparator: SnippetConfigSeparator? = null,
    val border: Border? = null,
    val topRadius: Float? = null,
    val bottomradius: Float? = null,
    val itemSpacing: ItemSpacing? = null,
    val highlightData: HighlightData? = null
) : Serializable
