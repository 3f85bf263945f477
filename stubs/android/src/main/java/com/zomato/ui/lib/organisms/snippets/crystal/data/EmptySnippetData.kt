// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.organisms.snippets.crystal.data

import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import java.io.Serializable

/** A blank gap in a list: [height] dp tall (none when null), filled with [bgColor] when set. */
data class EmptySnippetData(
    val height: Int? = null,
    val bgColor: ColorData? = null
) : UniversalRvData, Serializable
