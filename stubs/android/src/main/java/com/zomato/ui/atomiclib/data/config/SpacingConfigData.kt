// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data.config

import java.io.Serializable

/** Paddings of a view in dp; null keeps the view's own. */
data class SpacingConfigData(
    val startPadding: Int? = null,
    val topPadding: Int? = null,
    val endPadding: Int? = null,
    val bottomPadding: Int? = null
) : Serializable
