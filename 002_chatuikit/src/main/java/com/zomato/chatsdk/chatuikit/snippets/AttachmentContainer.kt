/*
 * Shows attachment icons in a three-column grid inside a bordered, padded frame and passes icon
 * taps on to a listener. The init block builds a RecyclerView, gives it a GridLayoutManager and
 * the shared UniversalAdapter, then adds it as the frame's only child. Callers append icons
 * through attachIcons. Taps reported to attachmentIconViewClicked are forwarded to the listener
 * registered with setInteraction.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.util.AttributeSet
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.annotation.StyleRes
import androidx.recyclerview.widget.GridLayoutManager
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.molecules.AttachmentIconView
import com.zomato.chatsdk.chatuikit.molecules.data.AttachmentIcon
import com.zomato.chatsdk.chatuikit.molecules.data.AttachmentIconData
import com.zomato.chatsdk.chatuikit.rv.renderers.AttachmentIconVR
import com.zomato.sushilib.utils.theme.ResourceThemeResolver
import com.zomato.ui.atomiclib.atom.ZTouchInterceptRecyclerView
import com.zomato.ui.atomiclib.data.config.LayoutConfigData
import com.zomato.ui.atomiclib.utils.setPaddingFromLayoutConfigData
import com.zomato.ui.atomiclib.utils.setRoundedRectangleBackgroundDrawableWithStroke
import com.zomato.ui.atomiclib.utils.rv.adapter.UniversalAdapter

class AttachmentContainer @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0
) : FrameLayout(ctx, attrs, defStyleAttr, defStyleRes),
    AttachmentIconView.AttachmentIconViewInteraction {

    interface AttachmentContainerInteraction {
        fun attachmentIconClicked(icon: AttachmentIcon)
    }

    /**
     * This container is passed to the AttachmentIconVR renderer, and it implements
     * AttachmentIconViewInteraction. The field is declared above the init block, so it already
     * exists when the RecyclerView is handed it.
     */
    private val adapter =
        UniversalAdapter(
            mutableListOf(AttachmentIconVR(this))
        )
    /**
     * Stays null until setInteraction is called, so taps before then are dropped.
     */
    private var interaction: AttachmentContainerInteraction? = null

    init {
        val recyclerView = ZTouchInterceptRecyclerView(ctx)

        this.apply {

            // Background
            setRoundedRectangleBackgroundDrawableWithStroke(
                ResourceThemeResolver.getColor(context, R.color.sushi_white),
                resources.getDimension(R.dimen.corner_radius),
                ResourceThemeResolver.getColor(context, R.color.sushi_grey_200),
                resources.getDimensionPixelOffset(R.dimen.border_stroke_width)
            )

            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            // The same extra spacing is applied here and again on the RecyclerView, so the grid's
            // inset from the border is the two paddings added together.
            setPaddingFromLayoutConfigData(
                LayoutConfigData(
                    0, 0, 0, 0,
                    R.dimen.sushi_spacing_extra,
                    R.dimen.sushi_spacing_extra,
                    R.dimen.sushi_spacing_extra,
                    R.dimen.sushi_spacing_extra
                )
            )
        }

        // Recycler View
        recyclerView.apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            setPaddingFromLayoutConfigData(
                LayoutConfigData(
                    0, 0, 0, 0,
                    R.dimen.sushi_spacing_extra,
                    R.dimen.sushi_spacing_extra,
                    R.dimen.sushi_spacing_extra,
                    R.dimen.sushi_spacing_extra
                )
            )
            // Three columns, so icons fill row by row; seven icons give rows of 3, 3 and 1.
            layoutManager = GridLayoutManager(context, 3)
            // The qualified reference is needed because inside apply a bare adapter would mean the
            // RecyclerView's own adapter property.
            adapter = this@AttachmentContainer.adapter
            layoutAnimation = AnimationUtils.loadLayoutAnimation(context, R.anim.icon_layout_animation)
        }

        addView(recyclerView)
    }

    /**
     * Adds items one at a time, while the List overload hands the whole list to addItems in a
     * single call.
     */
    fun attachIcons(vararg icons: AttachmentIconData) {
        for (data in icons) adapter.addItem(data)
    }

    fun attachIcons(icons: List<AttachmentIconData>) {
        adapter.addItems(icons)
    }

    fun setInteraction(interaction: AttachmentContainerInteraction) {
        this.interaction = interaction
    }

    /**
     * The safe call skips forwarding when no listener has been set.
     */
    override fun attachmentIconViewClicked(icon: AttachmentIcon) {
        interaction?.attachmentIconClicked(icon)
    }

}
