// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv

import com.zomato.ui.atomiclib.data.action.ActionItemData

/** Hears taps on buttons drawn by ZButtonItemVR. */
interface ZButtonActionListener {
    /** [viewAlreadyHandled] is true when the button already reacted to the tap itself. */
    fun onActionItemClicked(actionItemData: ActionItemData, viewAlreadyHandled: Boolean)
}
