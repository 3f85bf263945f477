// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.organisms.snippets.helper

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zomato.ui.atomiclib.utils.getColorFromData
import com.zomato.ui.atomiclib.utils.rv.interfaces.DecorationToggleInterface
import com.zomato.ui.lib.R
import com.zomato.ui.lib.data.GradientBackgroundProvider

/**
 * Paints a background behind each row of a list, as [colorDecoration] says for the row's
 * position: its colour (or gradient), its top and bottom corner radii (px), a highlight bar on one
 * side, a soft shadow, and its margins. Rows whose lookup gives no colour take [bgColor]; rows
 * without a margin lookup keep [paddingEnd] px free at both ends. Rows right below each other
 * with square inner corners join into one card.
 */
class BackgroundColorDecoration(
    private val colorDecoration: BackgroundColorLookup,
    private val paddingEnd: Int = 0,
    private val bgColor: Int? = null,
    context: Context? = null
) : RecyclerView.ItemDecoration() {

    /** Per-position answers about a row's background. */
    interface BackgroundColorLookup {
        fun getBackgroundColor(position: Int): Int?
        fun getTopCornerRadius(position: Int): Float?
        fun getBottomCornerRadius(position: Int): Float?

        /** Side of the highlight bar ("left", "right", "top", "bottom"); none when null. */
        fun getSnippetHighlightAlignment(position: Int): String? = null
        fun getSnippetHighlightColor(position: Int): Int? = null
        fun getGradientBackground(position: Int): GradientBackgroundProvider? = null

        /** The row's own switch for its background; a row without one is painted. */
        fun shouldUseDecoration(position: Int): DecorationToggleInterface? = null
        fun getBackgroundMarginLookup(): BackgroundLookupMargin? = null
        fun shouldAddShadow(position: Int): Boolean = false
    }

    /** Margins (px) around a row's background; null keeps the decoration's default. */
    interface BackgroundLookupMargin {
        fun getLeftMargin(position: Int): Int? = null
        fun getRightMargin(position: Int): Int? = null
        fun getTopMargin(position: Int): Int? = null
        fun getBottomMargin(position: Int): Int? = null
    }

    private val density = context?.resources?.displayMetrics?.density
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val highlightPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val path = Path()
    private val rect = RectF()
    private val radii = FloatArray(8)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val margins = colorDecoration.getBackgroundMarginLookup() ?: return
        outRect.top += margins.getTopMargin(position) ?: 0
        outRect.bottom += margins.getBottomMargin(position) ?: 0
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val scale = density ?: parent.resources.displayMetrics.density
        val margins = colorDecoration.getBackgroundMarginLookup()
        for (index in 0 until parent.childCount) {
            val child = parent.getChildAt(index)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) continue
            if (colorDecoration.shouldUseDecoration(position)?.shouldDecorate() == false) continue

            val gradientColors = colorDecoration.getGradientBackground(position)?.gradientColorData?.colors
                ?.mapNotNull { getColorFromData(parent.context, it) }
                .orEmpty()
            val color = colorDecoration.getBackgroundColor(position) ?: bgColor
            if (gradientColors.isEmpty() && color == null) continue

            val left = parent.paddingLeft + (margins?.getLeftMargin(position) ?: paddingEnd)
            val right = parent.width - parent.paddingRight - (margins?.getRightMargin(position) ?: paddingEnd)
            val top = child.top + child.translationY
            val bottom = child.bottom + child.translationY
            rect.set(left.toFloat(), top, right.toFloat(), bottom)
            val topRadius = colorDecoration.getTopCornerRadius(position) ?: 0f
            val bottomRadius = colorDecoration.getBottomCornerRadius(position) ?: 0f
            radii.fill(topRadius, 0, 4)
            radii.fill(bottomRadius, 4, 8)
            path.reset()
            path.addRoundRect(rect, radii, Path.Direction.CW)

            if (colorDecoration.shouldAddShadow(position)) {
                shadowPaint.color = Color.WHITE
                shadowPaint.setShadowLayer(2 * scale, 0f, scale, parent.context.getColor(R.color.ui_lib_decoration_shadow))
                canvas.drawPath(path, shadowPaint)
            }

            if (gradientColors.size > 1) {
                fillPaint.shader = LinearGradient(
                    rect.left, 0f, rect.right, 0f, gradientColors.toIntArray(), null, Shader.TileMode.CLAMP
                )
            } else {
                fillPaint.shader = null
                fillPaint.color = gradientColors.firstOrNull() ?: color ?: Color.TRANSPARENT
            }
            canvas.drawPath(path, fillPaint)
            drawHighlight(canvas, position, scale)
        }
    }

    private fun drawHighlight(canvas: Canvas, position: Int, scale: Float) {
        val color = colorDecoration.getSnippetHighlightColor(position) ?: return
        val width = HIGHLIGHT_WIDTH_DP * scale
        val bar = when (colorDecoration.getSnippetHighlightAlignment(position)) {
            "left", "start" -> RectF(rect.left, rect.top, rect.left + width, rect.bottom)
            "right", "end" -> RectF(rect.right - width, rect.top, rect.right, rect.bottom)
            "top" -> RectF(rect.left, rect.top, rect.right, rect.top + width)
            "bottom" -> RectF(rect.left, rect.bottom - width, rect.right, rect.bottom)
            else -> return
        }
        highlightPaint.color = color
        canvas.save()
        canvas.clipPath(path)
        canvas.drawRect(bar, highlightPaint)
        canvas.restore()
    }

    private companion object {
        const val HIGHLIGHT_WIDTH_DP = 4
    }
}
