// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv.interfaces

import com.zomato.ui.atomiclib.snippets.ItemSpacing

/** An item with its own spacing (dp) on each side. */
interface ItemSpacingInterface {
    var itemSpacing: ItemSpacing?
}
