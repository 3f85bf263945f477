// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data

import android.app.Activity

/** A screen that applies a [StatusBarConfig] to its window. */
interface StatusBarConfigurer {
    fun configureStatusBar(statusBarConfig: StatusBarConfig, context: Activity?)
}
