// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv

import com.zomato.ui.atomiclib.data.zbutton.ZCollapsibleButtonRendererData

/** Hears taps on the expand/collapse buttons drawn by ZCollapsibleButtonItemVR. */
interface ZCollapsibleButtonActionListener {
    fun onCollapsibleItemClicked(data: ZCollapsibleButtonRendererData?)
}
