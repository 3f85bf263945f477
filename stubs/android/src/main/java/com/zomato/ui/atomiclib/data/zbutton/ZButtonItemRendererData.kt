// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data.zbutton

import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import java.io.Serializable

/** List row holding one [ZButtonItemData]. */
data class ZButtonItemRendererData(
    val data: ZButtonItemData,
    val id: String? = null
) : UniversalRvData, Serializable
