// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv.data

/** The items of one horizontal list, shown by a HorizontalListViewHolder. */
open class HorizontalRvData(
    override val horizontalListItems: List<UniversalRvData>
) : BaseHorizontalData
