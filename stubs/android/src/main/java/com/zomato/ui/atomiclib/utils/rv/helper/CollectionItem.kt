// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv.helper

/** Marks an item that is one card of a collection (carousel or grid) rather than a full row. */
interface CollectionItem
