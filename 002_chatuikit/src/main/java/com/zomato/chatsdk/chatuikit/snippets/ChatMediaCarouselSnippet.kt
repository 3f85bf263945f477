/*
 * A FrameLayout view that shows a horizontal carousel of media items inside an inflated container
 * and draws its own background with a stroke. setData keeps the latest non-null data and builds
 * the inner horizontal list holder only on its first call. Every call then rebinds the items and
 * reapplies the background. A tap on an item's bottom button adds that item to the stored data's
 * selected list, then hands the whole data object to the optional interaction listener.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.StyleRes
import androidx.recyclerview.widget.RecyclerView
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.rv.renderers.ChatMediaCarouselItemVR
import com.zomato.chatsdk.chatuikit.rv.viewholders.ChatHorizontalListViewHolder
import com.zomato.chatsdk.chatuikit.snippets.data.ChatMediaCarouselSnippetData
import com.zomato.chatsdk.chatuikit.snippets.data.ChatMediaCarouselSnippetItemData
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.utils.dpToPX
import com.zomato.ui.atomiclib.utils.dpToPXFloat
import com.zomato.ui.atomiclib.utils.getColorFromData
import com.zomato.ui.atomiclib.utils.getResolvedColorToken
import com.zomato.ui.atomiclib.utils.getSafely
import com.zomato.ui.atomiclib.utils.setPartiallyRoundedRectangleBackgroundDrawableWithStroke
import com.zomato.ui.atomiclib.utils.rv.data.HorizontalRvData
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.ViewRenderer

/**
 * The renderers are read only when the inner holder is first built, so assigning this field after
 * the first setData does not change the carousel.
 */
class ChatMediaCarouselSnippet(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0,
    private val interaction: ChatMediaCarouselSnippetInteraction? = null,
    var renderers: MutableList<in ViewRenderer<UniversalRvData, RecyclerView.ViewHolder>>? = null,
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), DataBindable<ChatMediaCarouselSnippetData> {

    /**
     * Nullable: if the layout has no view with this id, the list view is never attached.
     */
    private val carouselRoot: FrameLayout?
    private var viewHolder: ChatHorizontalListViewHolder? = null

    /**
     * The click handler reads this at tap time, so the selection goes into whatever data was bound
     * most recently.
     */
    private var data: ChatMediaCarouselSnippetData ? = null

    /**
     * Applied as a raw pixel value, while radii from data are passed through dpToPXFloat.
     */
    private val defaultCornerRadius = 12f
    private val defaultStrokeWidth = 1.dpToPX()

    init {
        layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)

        val view: View = inflate(context, R.layout.layout_chat_media_carousel, this)
        carouselRoot = view.findViewById(R.id.media_carousel_root)

    }

    override fun setData(data: ChatMediaCarouselSnippetData?) {
        // Null input changes nothing: the previous items and background stay as they were.
        if (data == null)
            return

        this.data = data

        // Later calls reuse this holder and only rebind data.
        if (viewHolder == null) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_horizontal_list,
                this, false)
            val vr = ChatMediaCarouselItemVR(object : ChatMediaCarouselItemSnippet.ChatMediaCarouselItemSnippetInteraction {
                override fun onBottomButtonClicked(itemData: ChatMediaCarouselSnippetItemData?) {
                    if (itemData != null) {
                        // Append the tapped item to the selected list and notify the listener
                        val selectedList = this@ChatMediaCarouselSnippet.data?.selectedMediaList?.toMutableList() ?: mutableListOf()
                        selectedList.add(itemData)
                        this@ChatMediaCarouselSnippet.data?.selectedMediaList = selectedList
                        interaction?.onMediaItemClicked(this@ChatMediaCarouselSnippet.data)
                    }
                }
            })
            val renderers : MutableList<Any> = mutableListOf(vr)
            val extraRenderers = this@ChatMediaCarouselSnippet.renderers
            if (extraRenderers != null)
                // Null entries are dropped, and the media item renderer always stays first.
                renderers.addAll(extraRenderers.filterNotNull())
            viewHolder = ChatHorizontalListViewHolder(view, renderers, null, null)
            val params = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            params.setMargins(0, context.resources.getDimensionPixelOffset(R.dimen.sushi_spacing_base), 0, 0)
            carouselRoot?.addView(view, params)
        }

        // If the items list is null, the holder keeps showing its previous items.
        this.data?.mediaItemsList?.let {
            val horizontalRvData = HorizontalRvData(ArrayList(it))
            viewHolder?.bindData(horizontalRvData)
        }

        val bgColor = context.getColorFromData(this.data?.snippetBgColor) ?: context.getResolvedColorToken(ColorToken.COLOR_SURFACE_PRIMARY)

        // The top corners are always square, and only the bottom corners follow the data or the
        // default.
        val topLeftRadius = 0f
        val topRightRadius = 0f
        val bottomLeftRadius = this.data?.snippetCornerRadiusData?.bottomLeftRadius?.dpToPXFloat() ?: defaultCornerRadius
        val bottomRightRadius = this.data?.snippetCornerRadiusData?.bottomRightRadius?.dpToPXFloat() ?: defaultCornerRadius

        // Only the first border color is used, with a grey token when it is missing or cannot be
        // resolved.
        val tintColor = context.getColorFromData(this.data?.snippetBorderData?.colors?.getSafely(0)) ?: context.getResolvedColorToken(ColorToken.COLOR_BASE_GREY_100)
        // The data width is truncated, so 1.8 becomes 1, and it is used as pixels; the default is
        // 1dp converted to pixels.
        val width = this.data?.snippetBorderData?.width?.toInt() ?: defaultStrokeWidth

        // Each corner radius is passed twice, once for x and once for y.
        setPartiallyRoundedRectangleBackgroundDrawableWithStroke(
            bgColor,
            floatArrayOf(
                topLeftRadius, topLeftRadius,
                topRightRadius, topRightRadius,
                bottomLeftRadius, bottomLeftRadius,
                bottomRightRadius, bottomRightRadius
            ),   tintColor, width)
    }

    interface ChatMediaCarouselSnippetInteraction {
        /**
         * The empty default body lets implementers leave this method out.
         */
        fun onMediaItemClicked(data: ChatMediaCarouselSnippetData?) {}
    }
}
