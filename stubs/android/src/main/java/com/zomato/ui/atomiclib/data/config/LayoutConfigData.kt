// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data.config

import androidx.annotation.DimenRes
import java.io.Serializable

/** Margins and paddings of a view as dimension resources (0 = none). */
data class LayoutConfigData(
    @DimenRes val marginStart: Int = 0,
    @DimenRes val marginTop: Int = 0,
    @DimenRes val marginEnd: Int = 0,
    @DimenRes val marginBottom: Int = 0,
    @DimenRes val paddingStart: Int = 0,
    @DimenRes val paddingTop: Int = 0,
    @DimenRes val paddingEnd: Int = 0,
    @DimenRes val paddingBottom: Int = 0
) : Serializable
