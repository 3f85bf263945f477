// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils

import android.os.Build
import android.view.ViewGroup
import eightbitlab.com.blurview.BlurView
import eightbitlab.com.blurview.BlurViewFacade

/**
 * Sets [blurView] up to blur what [rootView] draws behind it, on systems that blur views
 * (Android 12 and later); null on older ones, where the view stays unblurred.
 */
fun setupBlurViewWithApiVersionCheck(blurView: BlurView, rootView: ViewGroup): BlurViewFacade? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) blurView.setupWith(rootView) else null
