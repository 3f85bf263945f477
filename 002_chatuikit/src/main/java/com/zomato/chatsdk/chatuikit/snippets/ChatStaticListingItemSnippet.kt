/*
 * Binds a ChatStaticListingItemData to a listing row that has a title, a subtitle and right-side
 * text. The row's background color, per-corner radii, border and padding all come from the data.
 * setData first stores the item, then themes each text color through getThemedColorFromOwnerType
 * using that stored item, then draws the background and applies padding last.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.StyleRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.helpers.getThemedColorFromOwnerType
import com.zomato.chatsdk.chatuikit.snippets.data.ChatStaticListingItemData
import com.zomato.ui.atomiclib.atom.staticviews.StaticTextView
import com.zomato.ui.atomiclib.atom.staticviews.setTextData
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.dpToPXFloat
import com.zomato.ui.atomiclib.utils.getColorFromData
import com.zomato.ui.atomiclib.utils.getResolvedColorToken
import com.zomato.ui.atomiclib.utils.getSafely
import com.zomato.ui.atomiclib.utils.setPaddingFromSpacingConfigData
import com.zomato.ui.atomiclib.utils.setPartiallyRoundedRectangleBackgroundDrawableWithStroke
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable

class ChatStaticListingItemSnippet constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0
) : ConstraintLayout(ctx, attrs, defStyleAttr, defStyleRes),
    DataBindable<ChatStaticListingItemData> {

    /**
     * These are nullable because findViewById returns null when the layout lacks the id, and each
     * use below is null-safe.
     */
    private val titleText: StaticTextView?
    private val rightText: StaticTextView?
    private val subtitleText: StaticTextView?
    private var data: ChatStaticListingItemData? = null

    init {
        val view = inflate(ctx, R.layout.chat_generic_listing_item_snippet, this)
        titleText = view.findViewById(R.id.title)
        rightText = view.findViewById(R.id.right_text)
        subtitleText = view.findViewById(R.id.subtitle)
    }

    /**
     * A null item returns early and keeps whatever was bound before.
     */
    override fun setData(item: ChatStaticListingItemData?) {
        if (item == null) return

        // This must be assigned before the text blocks below, which read this.data when theming
        // colors. Assigning it later would theme the colors with the previous item.
        this.data = item

        // apply overwrites color on the item's own TextData, so the item holds the themed color
        // after binding.
        titleText?.setTextData(
            ZTextData.Companion.create(
                13,
                item.titleData?.apply {
                    color = getThemedColorFromOwnerType(color, this@ChatStaticListingItemSnippet.data)
                }
            ),
        )
        subtitleText?.setTextData(
            ZTextData.Companion.create(
                13,
                item.subtitleData?.apply {
                    color = getThemedColorFromOwnerType(color, this@ChatStaticListingItemSnippet.data)
                }
            ),

        )
        rightText?.setTextData(
            ZTextData.Companion.create(
                13,
                item.rightTextData?.apply {
                    color = getThemedColorFromOwnerType(color, this@ChatStaticListingItemSnippet.data)
                }
            ),
        )

        // This is the fallback used when the themed snippetBgColor is missing or getColorFromData
        // yields null for it.
        val defaultBgColor = getResolvedColorToken(context, ColorToken.COLOR_SURFACE_PRIMARY)

        // A corner without a radius gets 0F and stays square; for example, if only topLeftRadius
        // is set, only the top-left corner is rounded. The border uses only the first entry of
        // colors and falls back to transparent. Its width goes through toInt, so a fractional
        // width is truncated and a missing one becomes 0.
        setPartiallyRoundedRectangleBackgroundDrawableWithStroke(
            this,
            getColorFromData(context, getThemedColorFromOwnerType(item.snippetBgColor, data)) ?: defaultBgColor,
            // Each corner takes two radius values
            floatArrayOf(
                item.snippetCornerRadiusData?.topLeftRadius?.dpToPXFloat() ?: 0F,
                item.snippetCornerRadiusData?.topLeftRadius?.dpToPXFloat() ?: 0F,
                item.snippetCornerRadiusData?.topRightRadius?.dpToPXFloat() ?: 0F,
                item.snippetCornerRadiusData?.topRightRadius?.dpToPXFloat() ?: 0F,
                item.snippetCornerRadiusData?.bottomLeftRadius?.dpToPXFloat() ?: 0F,
                item.snippetCornerRadiusData?.bottomLeftRadius?.dpToPXFloat() ?: 0F,
                item.snippetCornerRadiusData?.bottomRightRadius?.dpToPXFloat() ?: 0F,
                item.snippetCornerRadiusData?.bottomRightRadius?.dpToPXFloat() ?: 0F
            ),
            getColorFromData(context, item.snippetBorderData?.colors?.getSafely(0)) ?: getResolvedColorToken(
                context,
                ColorToken.COLOR_BASE_TRANSPARENT
            ),
            item.snippetBorderData?.width?.toInt() ?: 0
        )

        // Padding is applied last and comes only from spacingConfigData.
        setPaddingFromSpacingConfigData(this, item.spacingConfigData)
    }

}
