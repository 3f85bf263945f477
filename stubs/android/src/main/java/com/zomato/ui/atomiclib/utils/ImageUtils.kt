// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import com.zomato.ui.atomiclib.R
import com.zomato.ui.atomiclib.data.image.AnimationData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.image.ZImageData
import com.zomato.zimageloader.ZImageLoader
import kotlin.math.roundToInt

/** Loads the image of [data], showing the kit's placeholder colour until it arrives (or when there is none). */
fun ImageView?.setImageData(data: ImageData?) {
    this ?: return
    loadImage(this, data, placeholder(this))
}

/** Loads the image of [data], showing the kit's placeholder colour until it arrives. */
fun ImageView?.setImageData(data: ZImageData?) {
    setImageData(data?.imageData)
}

/** Loads the image of [data] with nothing shown before it arrives; the view is hidden when there is no image. */
fun ImageView?.setImageDataWithNoPlaceholder(data: ImageData?) {
    this ?: return
    if (data?.url.isNullOrEmpty()) {
        visibility = View.GONE
        return
    }
    visibility = View.VISIBLE
    loadImage(this, data, null)
}

/**
 * Like [setImageData], hiding the view when there is no image. With [aspectRatio] (width over
 * height) the view's height follows its width.
 */
fun ImageView?.setImageDataWithVisibility(data: ImageData?, aspectRatio: Float? = null) {
    this ?: return
    if (data?.url.isNullOrEmpty()) {
        visibility = View.GONE
        return
    }
    visibility = View.VISIBLE
    aspectRatio?.let { applyAspectRatio(this, it) }
    loadImage(this, data, placeholder(this))
}

/** Like [setImageData], hiding the view when there is no image. */
fun ImageView?.setImageDataWithVisibility(data: ZImageData?, aspectRatio: Float? = null) {
    setImageDataWithVisibility(data?.imageData, aspectRatio)
}

/** Sizes the view from the image's width and height in dp, else from the dimensions [widthRes] x [heightRes]. */
fun View?.setUpLayoutParam(data: ImageData?, @DimenRes widthRes: Int, @DimenRes heightRes: Int) {
    this ?: return
    setSize(
        this,
        data?.width?.dpToPX() ?: resources.getDimensionPixelOffset(widthRes),
        data?.height?.dpToPX() ?: resources.getDimensionPixelOffset(heightRes)
    )
}

/**
 * Sizes the view from the image's height in dp, else from the dimension [heightRes], and makes
 * it [aspectRatio] (width over height) times as wide.
 */
fun View?.setUpLayoutParam(data: ImageData?, aspectRatio: Float, @DimenRes heightRes: Int) {
    this ?: return
    val height = data?.height?.dpToPX() ?: resources.getDimensionPixelOffset(heightRes)
    setSize(this, (height * aspectRatio).roundToInt(), height)
}

/** Sizes the view from the animation's width and height in dp, else from [widthRes] x [heightRes]. */
fun View?.setUpLayoutParam(data: AnimationData?, @DimenRes widthRes: Int, @DimenRes heightRes: Int) {
    this ?: return
    setSize(
        this,
        data?.width?.dpToPX() ?: resources.getDimensionPixelOffset(widthRes),
        data?.height?.dpToPX() ?: resources.getDimensionPixelOffset(heightRes)
    )
}

/**
 * Sizes the view [height] high and [aspectRatio] (or the image's own ratio) times as wide.
 * [height] is in pixels, or a dimension resource (resource ids are far larger than any size).
 */
fun View.setupLayoutParam(data: ZImageData, aspectRatio: Float, height: Int) {
    val heightPx = if (height >= FIRST_RESOURCE_ID) resources.getDimensionPixelOffset(height) else height
    val ratio = if (aspectRatio > 0f) aspectRatio else data.aspectRatio ?: 1f
    setSize(this, (heightPx * ratio).roundToInt(), heightPx)
}

private const val FIRST_RESOURCE_ID = 0x01000000

private fun setSize(view: View, width: Int, height: Int) {
    val params = view.layoutParams ?: ViewGroup.LayoutParams(width, height)
    params.width = width
    params.height = height
    view.layoutParams = params
}

private fun applyAspectRatio(view: View, aspectRatio: Float) {
    if (aspectRatio <= 0f) return
    val params = view.layoutParams
    if (params != null && params.width > 0) {
        params.height = (params.width / aspectRatio).roundToInt()
        view.layoutParams = params
    } else {
        view.post {
            val width = view.width
            val current = view.layoutParams
            if (width > 0 && current != null) {
                current.height = (width / aspectRatio).roundToInt()
                view.layoutParams = current
            }
        }
    }
}

private fun placeholder(view: View): Drawable =
    ColorDrawable(ContextCompat.getColor(view.context, R.color.placeholder_bg_color))

private fun loadImage(view: ImageView, data: ImageData?, placeholder: Drawable?) {
    val url = data?.url
    if (url.isNullOrEmpty()) {
        view.setImageDrawable(placeholder)
        return
    }
    ZImageLoader.displayImage(
        view,
        placeholder,
        url,
        0,
        null,
        null,
        data.crossFadeConfig?.toImageLoaderCrossFadeConfig()
    )
}
