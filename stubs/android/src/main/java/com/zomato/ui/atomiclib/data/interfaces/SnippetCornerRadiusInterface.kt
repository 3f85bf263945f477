// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data.interfaces

/** Data whose snippet has its own corner radii. */
interface SnippetCornerRadiusInterface {
    var snippetCornerRadiusData: SnippetCornerRadiusData?
}
