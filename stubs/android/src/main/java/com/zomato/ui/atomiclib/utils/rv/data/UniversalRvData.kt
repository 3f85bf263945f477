// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv.data

/** Anything a UniversalAdapter can show; the adapter picks the renderer by the item's class. */
interface UniversalRvData
