// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.lottie

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.bumptech.glide.Glide
import com.zomato.ui.atomiclib.data.image.ImageData

/**
 * Shows an ImageData whether it points to a lottie animation (a .json, .lottie or .zip url,
 * played in a loop) or to a plain image.
 */
class LottieImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val lottieView = LottieAnimationView(context).apply { visibility = View.GONE }
    private val imageView = AppCompatImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
        visibility = View.GONE
    }

    init {
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(lottieView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Gone when [data] has no url. */
    fun setData(data: ImageData?) {
        val url = data?.url
        if (url.isNullOrEmpty()) {
            lottieView.cancelAnimation()
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        val path = url.substringBefore('?').lowercase()
        if (path.endsWith(".json") || path.endsWith(".lottie") || path.endsWith(".zip")) {
            imageView.visibility = View.GONE
            lottieView.visibility = View.VISIBLE
            lottieView.setAnimationFromUrl(url)
            lottieView.repeatCount = LottieDrawable.INFINITE
            lottieView.playAnimation()
        } else {
            lottieView.cancelAnimation()
            lottieView.visibility = View.GONE
            imageView.visibility = View.VISIBLE
            Glide.with(imageView).load(url).into(imageView)
        }
    }
}
