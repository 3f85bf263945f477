// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.data.progress

import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import java.io.Serializable

/** The loader row shown at the top of a chat list while older messages load; [loaderColor] tints it (theme colour when null). */
data class ChatWindowPaginationLoaderData(
    val loaderColor: ColorData? = null
) : UniversalRvData, Serializable
