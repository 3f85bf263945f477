// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.snippets

import java.io.Serializable

/** Space around a list item in dp; null leaves the list's default. */
data class ItemSpacing(
    var start: Int? = null,
    var top: Int? = null,
    var end: Int? = null,
    var bottom: Int? = null
) : Serializable
