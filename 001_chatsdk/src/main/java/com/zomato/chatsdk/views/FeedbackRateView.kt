/*
 * Shows a row of tappable rating icons in a flow layout, one image view per
 * FeedbackRatingViewData. setFeedbackSelectionType and setSelectedPosition must be called before
 * setData, because setData reads them while it rebuilds every child from scratch. In emoji mode a
 * tap selects only the tapped item; in star mode it selects every item up to and including the
 * tapped one. A tap changes the items' selected flags and notifies the listener. It then redraws
 * each child from those flags, which relies on child index matching list index.
 */
package com.zomato.chatsdk.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.zomato.chatsdk.chatsdk.ScaleAnimator
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.FeedbackRatingViewData
import com.zomato.chatsdk.chatuikit.helpers.setHapticFeedback
import com.zomato.chatsdk.utils.helpers.FeedbackSelectionTypes
import com.zomato.ui.atomiclib.molecules.FlowLayout
import com.zomato.ui.atomiclib.utils.dpToPX
import com.zomato.ui.atomiclib.utils.setImageData
import com.zomato.zimageloader.CrossFadeConfig
import com.zomato.zimageloader.ZImageLoader

class FeedbackRateView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defaultStyleAttributes: Int = 0
) : FlowLayout(
    context, attributeSet, defaultStyleAttributes
) {
    private var ratingItems: List<FeedbackRatingViewData>? = null
    private val itemSize: Int = resources.getDimensionPixelOffset(R.dimen.size_36)
    private val itemPadding: Int = resources.getDimensionPixelOffset(R.dimen.z_triangle_half_width)
    private var ratingEnabled: Boolean = true
    private var interactionListener: FeedbackRatingListener? = null
    /**
     * Holds a rating value, not a list index, because setData compares it against item.rating.
     */
    var selectedPosition: Int? = null
    private var selectionType = FeedbackSelectionTypes.emoji

    fun setInteraction(interaction: FeedbackRatingListener) {
        interactionListener = interaction
    }

    fun setFeedbackSelectionType(feedbackSelectionType: FeedbackSelectionTypes) {
        selectionType = feedbackSelectionType
    }

    fun setData(rateItems: List<FeedbackRatingViewData>?) {
        // A null list leaves the current children and items unchanged.
        if (rateItems == null) return
        ratingItems = rateItems
        removeAllViews()

        val imageViewList = rateItems.mapIndexedNotNull { index, item ->
            context?.let { context ->
                AppCompatImageView(context).apply {
                    val selectedData = item.selectedData
                    // The view's box comes from the selected image's width and height in dp,
                    // converted to pixels, else the 36 size dimension; the unselected image is
                    // drawn in the same box.
                    val width = selectedData?.width?.run {
                        dpToPX(this)
                    } ?: itemSize
                    val height = selectedData?.height?.run {
                        dpToPX(this)
                    } ?: itemSize
                    layoutParams = FlowLayout.LayoutParams(width, height)
                    scaleType = ImageView.ScaleType.FIT_XY
                    setPadding(itemPadding, itemPadding, itemPadding, itemPadding)
                    when (selectionType) {
                        FeedbackSelectionTypes.emoji -> {
                            if (item.rating == selectedPosition) {
                                setImageData(item.selectedData)
                                return@apply
                            }
                        }
                        FeedbackSelectionTypes.star -> {
                            // Stars up to and including the preselected rating are shown as selected
                            val selectedIndex = ratingItems?.indexOfFirst { ratingItem ->
                                ratingItem.rating == selectedPosition
                            } ?: -1
                            // With ratings 1 to 5 and selectedPosition 3, selectedIndex is 2, so indices 0, 1
                            // and 2 show selected images. When selectedIndex is -1, every item falls through
                            // to its own flag.
                            if (selectedIndex != -1) {
                                if (index <= selectedIndex) {
                                    setImageData(item.selectedData)
                                    return@apply
                                }
                            }
                        }
                    }
                    // Reached when no preselected rating applies to this item, so the image
                    // follows the item's own selected flag.
                    val data =
                        if (item.selected) item.selectedData else item.unSelectedData
                    setImageData(data)
                }.also { iconTextView ->
                    // Preload the image of the opposite state for the cross-fade on tap
                    val url =
                        if (item.selected.not()) item.selectedData.url else item.unSelectedData.url
                    val imageLoaderCrossFadeConfig: CrossFadeConfig? = if (item.selected.not()) item.selectedData.crossFadeConfig?.toImageLoaderCrossFadeConfig()
                    else item.unSelectedData.crossFadeConfig?.toImageLoaderCrossFadeConfig()
                    ZImageLoader.loadImage(
                        context,
                        url,
                        null,
                        imageLoaderCrossFadeConfig
                    )
                    bindClickListener(iconTextView, item)
                }
            }
        }
        // Views are added after all are built and in list order, so child index matches
        // ratingItems index for resetRatingIcons and for the redraw after a tap.
        imageViewList.forEach {
            addView(it)
        }
    }

    fun setSelectedPosition(pos: Int) {
        selectedPosition = pos
    }

    fun setRatingEnabled(isEnabled: Boolean) {
        ratingEnabled = isEnabled
    }

    /**
     * Only redraws the images as unselected and leaves the items' selected flags as they were, so
     * the next tap's redraw starts from the old flags.
     */
    fun resetRatingIcons() {
        ratingItems?.forEachIndexed { index, item ->
            (getChildAt(index) as? ImageView)?.let {
                it.setImageData(item.unSelectedData)
            }
        }
    }

    private fun bindClickListener(item: AppCompatImageView, data: FeedbackRatingViewData) {
        item.setOnClickListener {
            // While disabled, a tap does nothing at all: no animation, no flag change and no
            // callback.
            if (!ratingEnabled) return@setOnClickListener
            // The shared ScaleAnimator is created the first time any icon is tapped.
            if (ScaleAnimator.instance == null) {
                ScaleAnimator.instance = ScaleAnimator()
            }
            ScaleAnimator.instance?.animateScale(it, 0.7f, 0.2f, 0.1f)
            it.setHapticFeedback()
            if (selectionType == FeedbackSelectionTypes.star) {
                // Star mode matches items by feedbackRatingId. A tapped item whose id is null is
                // never found, so no flags change, but the listener still fires.
                val index = ratingItems?.indexOfFirst { ratingItem ->
                    ratingItem.feedbackRatingId != null && ratingItem.feedbackRatingId == data.feedbackRatingId
                } ?: -1

                if (index != -1) {
                    ratingItems?.forEachIndexed { position, item ->
                        item.selected = position <= index
                    }
                }
            } else if (!data.selected) {
                // Emoji mode: tapping an unselected item clears every flag and then selects it,
                // while tapping an already selected item leaves all flags as they are.
                ratingItems?.forEach {
                    it.selected = false
                }
                data.selected = !data.selected
            }
            // The listener sees the updated flags before the images are redrawn.
            interactionListener?.onRatingSelected(data)
            ratingItems?.forEachIndexed { index, item ->
                (getChildAt(index) as? ImageView)?.let {
                    it.setImageData(
                        if (item.selected) item.selectedData else item.unSelectedData
                    )
                }
            }
        }
    }

    interface FeedbackRatingListener {
        fun onRatingSelected(data: FeedbackRatingViewData)
    }
}
