// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils

import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

/**
 * Keeps a screen's content clear of the system bars and the keyboard when it draws edge to edge:
 * [handleInsets] pads the header below the status bar and the fragment container and bottom view
 * above the navigation bar (or the keyboard while it is open), on top of their own padding.
 */
interface WindowInsetsHandler {

    fun handleInsets(
        parentView: View?,
        header: View? = null,
        fragmentContainer: View? = null,
        bottomView: View? = null,
        onInsets: ((WindowInsetsCompat) -> Unit)? = null
    ) {
        parentView ?: return
        val headerTop = header?.paddingTop ?: 0
        val containerBottom = fragmentContainer?.paddingBottom ?: 0
        val bottomViewBottom = bottomView?.paddingBottom ?: 0
        ViewCompat.setOnApplyWindowInsetsListener(parentView) { _, insets ->
            val bars = getInsetsSystemBars(insets)
            val bottomInset = maxOf(bars.bottom, getInsetsIme(insets).bottom)
            header?.updatePadding(top = headerTop + bars.top)
            fragmentContainer?.updatePadding(bottom = containerBottom + bottomInset)
            bottomView?.updatePadding(bottom = bottomViewBottom + bottomInset)
            onInsets?.invoke(insets)
            insets
        }
        ViewCompat.requestApplyInsets(parentView)
    }

    fun getInsetsSystemBars(insets: WindowInsetsCompat): Insets =
        insets.getInsets(WindowInsetsCompat.Type.systemBars())

    fun getInsetsIme(insets: WindowInsetsCompat): Insets = insets.getInsets(WindowInsetsCompat.Type.ime())

    fun setFitSystemWindowsForViews(views: ArrayList<View?>, fitSystemWindows: Boolean) {
        views.forEach { it?.fitsSystemWindows = fitSystemWindows }
    }
}
