/*
 * A vertical LinearLayout card for a chat media carousel that inflates its layout once and binds
 * one ChatMediaCarouselSnippetItemData at a time. setData stores the item, shows or hides the
 * optional image, the list of ChatStaticListingItemSnippet rows and the bottom button, then paints
 * a rounded, bordered background and applies padding. The button listener is attached once in init
 * and reads the stored item only at click time, so clicks report whatever was bound last.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.snippets.data.ChatMediaCarouselSnippetItemData
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.lottie.LottieImageView
import com.zomato.ui.atomiclib.utils.getSafely
import com.zomato.ui.atomiclib.utils.dpToPXFloat
import com.zomato.ui.atomiclib.utils.getColorFromData
import com.zomato.ui.atomiclib.utils.getResolvedColorToken
import com.zomato.ui.atomiclib.utils.setPaddingFromSpacingConfigData
import com.zomato.ui.atomiclib.utils.setPartiallyRoundedRectangleBackgroundDrawableWithStroke
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable

class ChatMediaCarouselItemSnippet(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0,
    val interaction: ChatMediaCarouselItemSnippetInteraction? = null
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes), DataBindable<ChatMediaCarouselSnippetItemData> {

    private val lottieImageView: LottieImageView?
    private val listingSnippetsLayout : LinearLayout?
    private val bottomButton : ZButton?
    private var itemData: ChatMediaCarouselSnippetItemData? = null

    init {
        // Each view lookup may yield null, which is why every later use of these views is
        // null-checked.
        val rootView = inflate(context,R.layout.layout_chat_media_carousel_item,this)
        lottieImageView = rootView.findViewById(R.id.lottie_image_view)
        listingSnippetsLayout = rootView.findViewById(R.id.listing_snippets_ll)
        bottomButton = rootView.findViewById((R.id.bottom_button))
        orientation = VERTICAL
        setBottomButtonClickListener()
    }

    override fun setData(item: ChatMediaCarouselSnippetItemData?) {

        // A null item returns early, so the view keeps showing whatever was bound before.
        if(item == null) return
        itemData = item

        if(itemData?.imageData !=null && lottieImageView != null){
            lottieImageView.visibility = View.VISIBLE
            lottieImageView.setData(itemData?.imageData!!)
        } else {
            lottieImageView?.visibility = View.GONE
        }

        if(itemData?.listingSnippetsData != null){
            listingSnippetsLayout?.visibility = View.VISIBLE
            // Clearing first stops a rebound view from stacking old rows; an empty list leaves the
            // layout visible but with no rows.
            listingSnippetsLayout?.removeAllViews()
            itemData?.listingSnippetsData?.forEach {
                listingSnippetsLayout?.addView(
                    ChatStaticListingItemSnippet(context).apply { setData(it) }
                )
            }
        } else listingSnippetsLayout?.visibility = View.GONE

        if(itemData?.buttonData != null && bottomButton != null){
            bottomButton.setButtonDataWithVisibility(itemData?.buttonData!!)
        } else {
            bottomButton?.visibility = View.GONE
        }

        // Falls back to the primary surface token when snippetBgColor is absent or does not
        // resolve.
        val background = getColorFromData(context,itemData?.snippetBgColor) ?:
        getResolvedColorToken(context, ColorToken.COLOR_SURFACE_PRIMARY)

        // Each corner's dp radius is converted to pixels and written twice, once as the x radius
        // and once as the y radius; a missing value gives 0, a square corner.
        val radii = floatArrayOf(
            itemData?.snippetCornerRadiusData?.topLeftRadius?.dpToPXFloat() ?: 0f,
            itemData?.snippetCornerRadiusData?.topLeftRadius?.dpToPXFloat() ?: 0f,
            itemData?.snippetCornerRadiusData?.topRightRadius?.dpToPXFloat() ?: 0f,
            itemData?.snippetCornerRadiusData?.topRightRadius?.dpToPXFloat() ?: 0f,
            itemData?.snippetCornerRadiusData?.bottomLeftRadius?.dpToPXFloat() ?: 0f,
            itemData?.snippetCornerRadiusData?.bottomLeftRadius?.dpToPXFloat() ?: 0f,
            itemData?.snippetCornerRadiusData?.bottomRightRadius?.dpToPXFloat() ?: 0f,
            itemData?.snippetCornerRadiusData?.bottomRightRadius?.dpToPXFloat() ?: 0f
        )

        // Only the first border colour is used; without one the stroke falls back to the
        // transparent token.
        val borderColor = getColorFromData(context, itemData?.snippetBorderData?.colors?.getSafely(0)) ?: getResolvedColorToken(context, ColorToken.COLOR_BASE_TRANSPARENT)

        this.setPartiallyRoundedRectangleBackgroundDrawableWithStroke(
            background, radii, borderColor,
            itemData?.snippetBorderData?.width?.toInt() ?: 0
        )


        setPaddingFromSpacingConfigData(itemData?.spacingConfigData)
    }

    private fun setBottomButtonClickListener(){
        bottomButton?.setOnClickListener { view->

            interaction?.onBottomButtonClicked(itemData)

        }
    }

    interface ChatMediaCarouselItemSnippetInteraction{
        /**
         * The default empty body lets implementers skip this callback.
         */
        fun onBottomButtonClicked(data: ChatMediaCarouselSnippetItemData?) {}
    }

}
