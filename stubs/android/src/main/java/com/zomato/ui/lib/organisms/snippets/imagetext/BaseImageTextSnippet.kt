// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.organisms.snippets.imagetext

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import com.zomato.ui.atomiclib.atom.ZRoundedImageView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.setImageDataWithVisibility
import com.zomato.ui.atomiclib.utils.setTextData
import com.zomato.ui.lib.R

/**
 * The frame the image-text snippets share: an image beside (or, with [imageOnTop], above) a
 * column holding a title and a subtitle. Views and texts are hidden while they have no data.
 */
abstract class BaseImageTextSnippet(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    private val imageOnTop: Boolean
) : LinearLayout(context, attrs, defStyleAttr) {

    protected val imageView = ZRoundedImageView(context)
    protected val titleView = ZTextView(context)
    protected val subtitleView = ZTextView(context)
    protected val textContainer = LinearLayout(context).apply { orientation = VERTICAL }
    protected val basePadding = resources.getDimensionPixelOffset(R.dimen.sushi_spacing_base)
    private val defaultImageSize = resources.getDimensionPixelOffset(R.dimen.ui_lib_snippet_image_size)
    private val defaultTopImageHeight = resources.getDimensionPixelOffset(R.dimen.ui_lib_snippet_top_image_height)

    init {
        orientation = if (imageOnTop) VERTICAL else HORIZONTAL
        if (!imageOnTop) gravity = Gravity.CENTER_VERTICAL
        setPadding(basePadding, basePadding, basePadding, basePadding)
        textContainer.addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        textContainer.addView(subtitleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = resources.getDimensionPixelOffset(R.dimen.sushi_spacing_pico)
        })
        addView(imageView, LayoutParams(defaultImageSize, defaultImageSize))
        val textParams = if (imageOnTop) {
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                topMargin = resources.getDimensionPixelOffset(R.dimen.sushi_spacing_mini)
            }
        } else {
            LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply {
                marginStart = resources.getDimensionPixelOffset(R.dimen.sushi_spacing_macro)
            }
        }
        addView(textContainer, textParams)
    }

    /**
     * Shows [image] (its own size in dp when given; beside the texts a square, above them the
     * full width) and the [title] and [subtitle] texts.
     */
    protected fun bindImageAndTexts(image: ImageData?, title: TextData?, subtitle: TextData?) {
        val density = resources.displayMetrics.density
        imageView.layoutParams = if (imageOnTop) {
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                image?.height?.let { (it * density).toInt() } ?: defaultTopImageHeight
            )
        } else {
            LayoutParams(
                image?.width?.let { (it * density).toInt() } ?: defaultImageSize,
                image?.height?.let { (it * density).toInt() } ?: defaultImageSize
            )
        }
        imageView.setImageDataWithVisibility(image)
        (textContainer.layoutParams as? MarginLayoutParams)?.let {
            if (imageOnTop) {
                it.topMargin = if (image?.url.isNullOrEmpty()) 0 else resources.getDimensionPixelOffset(R.dimen.sushi_spacing_mini)
            } else {
                it.marginStart = if (image?.url.isNullOrEmpty()) 0 else resources.getDimensionPixelOffset(R.dimen.sushi_spacing_macro)
            }
        }
        titleView.setTextData(ZTextData.create(24, title, colorAttr = R.attr.color_text_default))
        subtitleView.setTextData(ZTextData.create(13, subtitle, colorAttr = R.attr.color_text_secondary))
    }
}
