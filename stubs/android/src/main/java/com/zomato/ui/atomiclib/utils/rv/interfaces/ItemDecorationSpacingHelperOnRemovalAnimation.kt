// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv.interfaces

/** Marks a view holder that keeps its spacing while its removal is animated. */
interface ItemDecorationSpacingHelperOnRemovalAnimation
