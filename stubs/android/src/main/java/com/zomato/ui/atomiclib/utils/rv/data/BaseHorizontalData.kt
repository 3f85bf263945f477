// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv.data

/** An item that is itself a horizontal list of items. */
interface BaseHorizontalData : UniversalRvData {
    val horizontalListItems: List<UniversalRvData>
}
