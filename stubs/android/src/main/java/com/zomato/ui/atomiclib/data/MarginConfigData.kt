// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data

import java.io.Serializable

/** Margins in dp; null keeps the view's current margin. */
data class MarginConfigData(
    val startMargin: Int? = null,
    val topMargin: Int? = null,
    val endMargin: Int? = null,
    val bottomMargin: Int? = null
) : Serializable
