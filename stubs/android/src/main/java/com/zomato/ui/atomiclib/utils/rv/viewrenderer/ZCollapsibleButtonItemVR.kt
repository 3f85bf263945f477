// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv.viewrenderer

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.zomato.ui.atomiclib.R
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.data.zbutton.ZCollapsibleButtonRendererData
import com.zomato.ui.atomiclib.utils.dpToPX
import com.zomato.ui.atomiclib.utils.getColorFromData
import com.zomato.ui.atomiclib.utils.rv.ZCollapsibleButtonActionListener
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.BaseViewHolder
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.ViewRenderer
import com.zomato.ui.atomiclib.utils.setPartiallyRoundedRectangleBackgroundDrawableWithStroke

/**
 * Shows each [ZCollapsibleButtonRendererData] as the "see more / see less" row under a folded
 * list: its collapsed or expanded label on its background, the bottom corners rounded by its
 * bottom radius. A tap reports the row to [listener].
 */
class ZCollapsibleButtonItemVR(
    private val listener: ZCollapsibleButtonActionListener?
) : ViewRenderer<ZCollapsibleButtonRendererData, BaseViewHolder>(ZCollapsibleButtonRendererData::class.java) {

    override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
        val context = parent.context
        val row = FrameLayout(context).apply {
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            addView(
                ZButton(context),
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
                )
            )
        }
        return BaseViewHolder(row)
    }

    override fun bindView(item: ZCollapsibleButtonRendererData, holder: BaseViewHolder?) {
        super.bindView(item, holder)
        val row = holder?.itemView as? ViewGroup ?: return
        val button = row.getChildAt(0) as? ZButton ?: return
        val context = row.context
        val radius = item.bottomRadius?.dpToPX() ?: 0f
        row.setPartiallyRoundedRectangleBackgroundDrawableWithStroke(
            context.getColorFromData(item.bgColorData) ?: Color.TRANSPARENT,
            floatArrayOf(0f, 0f, 0f, 0f, radius, radius, radius, radius),
            context.getColorFromData(item.borderColorData) ?: Color.TRANSPARENT,
            if (item.borderColorData != null) context.resources.getDimensionPixelOffset(R.dimen.border_stroke_width) else 0
        )
        button.setButtonData(if (item.expanded) item.expandedText else item.collapsedText)
        button.setOnClickListener { listener?.onCollapsibleItemClicked(item) }
    }
}
