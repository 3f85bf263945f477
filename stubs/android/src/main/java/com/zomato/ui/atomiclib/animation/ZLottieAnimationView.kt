// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.animation

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.zomato.ui.atomiclib.data.image.AnimationData

/** The kit's lottie view: plays the animation an AnimationData points to. */
class ZLottieAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LottieAnimationView(context, attrs, defStyleAttr) {

    /** Loads and plays [data]'s animation (repeating as it says, forever when unset); gone without one. */
    fun setAnimationDataWithVisibility(data: AnimationData?) {
        val url = data?.url
        if (url.isNullOrEmpty()) {
            cancelAnimation()
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        setAnimationFromUrl(url)
        repeatCount = data.repeatCount ?: LottieDrawable.INFINITE
        playAnimation()
    }
}
