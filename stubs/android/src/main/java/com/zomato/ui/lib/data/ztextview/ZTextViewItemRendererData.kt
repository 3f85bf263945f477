// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.data.ztextview

import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData

/** A list item that shows one [ZTextViewItemData]. */
data class ZTextViewItemRendererData(
    val data: ZTextViewItemData
) : UniversalRvData
