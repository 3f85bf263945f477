// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.atom

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import com.zomato.ui.atomiclib.R
import com.zomato.ui.atomiclib.data.TagData
import com.zomato.ui.atomiclib.data.text.ZTagData
import com.zomato.ui.atomiclib.utils.getColorFromData

/**
 * A tag (chip): a short label on a rounded background. Its size step (tagSize) picks the text
 * type 20 + step; a background can be a plain colour or the tag's gradient.
 */
class ZTag @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : BaseTagView(context, attrs, defStyleAttr) {

    private var defaultTagType: Int = DEFAULT_TAG_SIZE

    init {
        gravity = Gravity.CENTER
        maxLines = 1
        applyTextType()
    }

    override fun onTagSizeChanged(tagSize: Int) {
        applyTextType()
    }

    private fun applyTextType() {
        val step = if (tagSize > 0) tagSize else defaultTagType
        val type = 20 + step.coerceIn(1, 4)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(ZTextView.resolveZTextType(type)))
        applyFontWeight(this, ZTextView.getTextFontWeightFromTextType(type))
    }

    private fun cornerRadiusOf(tagData: TagData?): Float =
        tagData?.cornerRadius?.let { it * resources.displayMetrics.density }
            ?: resources.getDimension(R.dimen.sushi_corner_radius)

    fun setZTagData(data: ZTagData?) {
        val tagData = data?.tagData
        data?.defaultTagType?.takeIf { it > 0 }?.let { defaultTagType = it }
        applyTextType()
        text = tagData?.titleData?.text.orEmpty()
        setTextColor(data?.getTextColor(context) ?: ContextCompat.getColor(context, R.color.sushi_grey_900))
        if (tagData?.gradientColorData != null) {
            setBackgroundColorOrGradient(tagData)
            return
        }
        background = GradientDrawable().apply {
            cornerRadius = cornerRadiusOf(tagData)
            setColor(data?.getBackgroundColor(context) ?: Color.TRANSPARENT)
            if ((data?.strokeSize ?: 0) > 0) {
                setStroke(data!!.strokeSize, data.getStrokeColor(context) ?: Color.TRANSPARENT)
            }
        }
    }

    /** As [setZTagData]; the tag is gone while it has no title. */
    fun setZTagDataWithVisibility(data: ZTagData?) {
        if (data?.tagData?.titleData?.text.isNullOrEmpty()) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        setZTagData(data)
    }

    /**
     * Shows [tagData] with [verticalPadding]/[horizontalPadding] (dimension resources) around the
     * text; a tag without its own background gets [errorPlaceholderColorId]. Gone without a title.
     */
    fun setTagDataWithSizeAndVisibility(
        tagData: TagData?,
        @ColorRes errorPlaceholderColorId: Int,
        @DimenRes verticalPadding: Int,
        @DimenRes horizontalPadding: Int
    ) {
        if (tagData?.titleData?.text.isNullOrEmpty()) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        val vertical = resources.getDimensionPixelOffset(verticalPadding)
        val horizontal = resources.getDimensionPixelOffset(horizontalPadding)
        setPadding(horizontal, vertical, horizontal, vertical)
        setZTagData(ZTagData.create(tagData))
        if (tagData?.bgColorData == null && tagData?.gradientColorData == null) {
            (background as? GradientDrawable)?.setColor(ContextCompat.getColor(context, errorPlaceholderColorId))
        }
    }

    /** Paints the tag's gradient when it has one, else its background colour. */
    fun setBackgroundColorOrGradient(tagData: TagData?) {
        val gradientColors = tagData?.gradientColorData?.colors
            ?.mapNotNull { context.getColorFromData(it) }
            ?.takeIf { it.isNotEmpty() }
        background = GradientDrawable().apply {
            cornerRadius = cornerRadiusOf(tagData)
            if (gradientColors != null) {
                orientation = GradientDrawable.Orientation.LEFT_RIGHT
                colors = if (gradientColors.size == 1) {
                    intArrayOf(gradientColors[0], gradientColors[0])
                } else {
                    gradientColors.toIntArray()
                }
            } else {
                setColor(tagData?.bgColorData?.let { context.getColorFromData(it) } ?: Color.TRANSPARENT)
            }
        }
    }

    companion object {
        private const val DEFAULT_TAG_SIZE = 2
    }
}
