/*
 * Renders a list of child snippets inside a card-like vertical container, driven entirely by
 * setData. Each call to setData clears the inner layout and rebuilds one child view per supported
 * item: static listing items or text separators. Each child gets margins taken from its own
 * spacing data. Afterwards the whole view is given a rounded, stroked background. The colours,
 * radii and border for that background come from the stored data, with theme tokens and fixed
 * defaults used for anything missing.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.helpers.getThemedColorFromOwnerType
import com.zomato.chatsdk.chatuikit.snippets.data.ChatGenericListingSnippetData
import com.zomato.chatsdk.chatuikit.snippets.data.ChatStaticListingItemData
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.utils.dpToPX
import com.zomato.ui.atomiclib.utils.dpToPXFloat
import com.zomato.ui.atomiclib.utils.getColorFromData
import com.zomato.ui.atomiclib.utils.getResolvedColorToken
import com.zomato.ui.atomiclib.utils.getSafely
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable
import com.zomato.ui.atomiclib.utils.setPartiallyRoundedRectangleBackgroundDrawableWithStroke
import com.zomato.ui.lib.organisms.separator.textseparator.ZSeparatorWithText
import com.zomato.ui.lib.organisms.separator.textseparator.ZSeparatorWithTextData

/**
 * JvmOverloads generates the shorter constructors, so the view can be built from code or XML;
 * interaction defaults to null.
 */
class ChatGenericListingSnippet @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0,
    val interaction: ChatGenericListingSnippetInteraction? = null
) : LinearLayout(ctx, attrs, defStyleAttr, defStyleRes), DataBindable<ChatGenericListingSnippetData> {
    /**
     * The layout is inflated straight into this view, and the result of findViewById is nullable,
     * so every later use goes through safe calls.
     */
    private val snippetsLayout: LinearLayout? =
        View.inflate(ctx, R.layout.chat_generic_listing_snippet, this).findViewById(R.id.snippets_layout)

    init {
        orientation = VERTICAL
    }

    /**
     * Holds the last non-null data passed to setData; the background step reads from this, not
     * from the parameter.
     */
    var currentData: ChatGenericListingSnippetData? = null
    /**
     * Used as given when a corner has no radius in the data, unlike data radii, which pass through
     * dpToPXFloat.
     */
    private val defaultCornerRadius = 12F
    /**
     * Border width of 1 dp converted to pixels, used when the data gives no width.
     */
    private val defaultStrokeWidth = dpToPX(1)

    override fun setData(t: ChatGenericListingSnippetData?) {
        // A null bind changes nothing: the old children, background and currentData all stay as
        // they were.
        if (t == null) {
            return
        }

        currentData = t

        t.snippets?.let {
            snippetsLayout?.visibility = View.VISIBLE
            // Clearing first keeps repeated binds, such as recycled rows, from stacking old
            // children under new ones.
            snippetsLayout?.removeAllViews()
            // The inner layout uses bgColor, while the outer view uses snippetBgColor further
            // down; both fall back to the primary surface colour.
            snippetsLayout?.setBackgroundColor(
                context.getColorFromData(currentData?.bgColor)
                    ?: context.getResolvedColorToken(ColorToken.COLOR_SURFACE_PRIMARY)
            )
            for (snippetItem in it) {
                // Items of any other type are skipped without a view or a placeholder.
                when (snippetItem) {
                    is ChatStaticListingItemData -> {
                        val lp = LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT
                        )
                        // Each missing side becomes 0; for example, start = 16 becomes dpToPX(16)
                        // pixels on the left, with the other sides still 0 if they are unset.
                        val left: Int = snippetItem.itemSpacing?.start?.let { value -> dpToPX(value) } ?: 0
                        val top: Int = snippetItem.itemSpacing?.top?.let { value -> dpToPX(value) } ?: 0
                        val right: Int = snippetItem.itemSpacing?.end?.let { value -> dpToPX(value) } ?: 0
                        val bottom: Int = snippetItem.itemSpacing?.bottom?.let { value -> dpToPX(value) } ?: 0
                        lp.setMargins(left, top, right, bottom)
                        snippetsLayout?.addView(ChatStaticListingItemSnippet(context).apply {
                            setData(snippetItem)
                        }, lp)
                    }
                    is ZSeparatorWithTextData -> {
                        val lp = LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT
                        )
                        val left: Int = snippetItem.itemSpacing?.start?.let { value -> dpToPX(value) } ?: 0
                        val top: Int = snippetItem.itemSpacing?.top?.let { value -> dpToPX(value) } ?: 0
                        val right: Int = snippetItem.itemSpacing?.end?.let { value -> dpToPX(value) } ?: 0
                        val bottom: Int = snippetItem.itemSpacing?.bottom?.let { value -> dpToPX(value) } ?: 0
                        lp.setMargins(left, top, right, bottom)
                        snippetsLayout?.addView(ZSeparatorWithText(context).apply {
                            setData(snippetItem)
                        }, lp)
                    }
                }
            }
        } ?: run {
            // Only a null list hides the inner layout; an empty list leaves it visible with no
            // children.
            snippetsLayout?.visibility = View.GONE
        }

        // This runs whether or not snippets was null. Each corner's radius is written twice, as an
        // x/y pair, giving the eight floats the helper receives.
        setPartiallyRoundedRectangleBackgroundDrawableWithStroke(
            view = this,
            backgroundColor = context.getColorFromData(getThemedColorFromOwnerType(currentData?.snippetBgColor, currentData))
                ?: context.getResolvedColorToken(ColorToken.COLOR_SURFACE_PRIMARY),
            cornerRadius = floatArrayOf(
                currentData?.snippetCornerRadiusData?.topLeftRadius?.dpToPXFloat()?: defaultCornerRadius, // top left radius
                currentData?.snippetCornerRadiusData?.topLeftRadius?.dpToPXFloat()?: defaultCornerRadius, // top left radius
                currentData?.snippetCornerRadiusData?.topRightRadius?.dpToPXFloat()?: defaultCornerRadius, // top right radius
                currentData?.snippetCornerRadiusData?.topRightRadius?.dpToPXFloat()?: defaultCornerRadius, // top right radius
                currentData?.snippetCornerRadiusData?.bottomLeftRadius?.dpToPXFloat()?: defaultCornerRadius, // bottom left radius
                currentData?.snippetCornerRadiusData?.bottomLeftRadius?.dpToPXFloat()?: defaultCornerRadius, // bottom left radius
                currentData?.snippetCornerRadiusData?.bottomRightRadius?.dpToPXFloat()?: defaultCornerRadius, // bottom right radius
                currentData?.snippetCornerRadiusData?.bottomRightRadius?.dpToPXFloat()?: defaultCornerRadius // bottom right radius
            ),
            strokeColor = context.getColorFromData(currentData?.snippetBorderData?.colors?.getSafely(0))
                ?: context.getResolvedColorToken(ColorToken.COLOR_BASE_GREY_100),
            strokeWidth = currentData?.snippetBorderData?.width?.toInt()?: defaultStrokeWidth
        )
    }

    /**
     * Has no members; an instance can only be supplied through the constructor, where it is kept
     * as interaction.
     */
    interface ChatGenericListingSnippetInteraction
}
