// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.data

import com.zomato.ui.atomiclib.data.GradientColorData

/** An item whose row background is a gradient instead of a plain colour. */
interface GradientBackgroundProvider {
    val gradientColorData: GradientColorData?
}
