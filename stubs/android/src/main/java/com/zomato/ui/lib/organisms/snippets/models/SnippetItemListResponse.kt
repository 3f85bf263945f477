// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.organisms.snippets.models

import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.image.Border
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.snippets.SnippetConfigSeparator
import com.zomato.ui.atomiclib.utils.rv.interfaces.HighlightData
import java.io.Serializable

/**
 * The payload of a list snippet: an optional title and [header], the [itemList] (snippet data
 * objects of the layout's snippet type), the separator between items, the list's background and
 * the colours of its "see more" button. The top radius, highlight and border are set on it when
 * its title makes it the top edge of the list.
 */
data class SnippetItemListResponse(
    val titleData: TextData? = null,
    var topRadius: Float? = null,
    var highlightData: HighlightData? = null,
    var border: Border? = null,
    val itemList: List<Any>? = null,
    val bgColor: ColorData? = null,
    val itemSeparator: SnippetConfigSeparator? = null,
    val bottomButton: ButtonData? = null,
    val header: SnippetItemListHeader? = null
) : Serializable

/** A header above a list snippet: its snippet [type] (e.g. "snippet_header_type_4") and its data object. */
data class SnippetItemListHeader(
    val type: String? = null,
    val data: Any? = null
) : Serializable
