// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.data.ztextview

import com.zomato.ui.atomiclib.data.config.LayoutConfigData
import com.zomato.ui.atomiclib.data.text.ZTextData

/** A text row: what its ZTextView shows and its margins and paddings (dimension resources). */
data class ZTextViewItemData(
    val zTextData: ZTextData,
    val layoutConfigData: LayoutConfigData? = null
)
