// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data.interfaces

/** Marks data whose views are sized by the data itself. */
interface DimensionInterface
