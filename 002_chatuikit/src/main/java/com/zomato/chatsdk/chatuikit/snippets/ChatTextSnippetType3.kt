/*
 * A full-width chat card that binds a ChatTextSnippetType3Data into a title and subtitle with
 * markdown, padding, talkback text and a rounded, bordered background. setData is the only way
 * content arrives: it stores the item, and each later click hands that stored item to the
 * interaction listener. Clicks reach the listener only while the view is enabled, which
 * setButtonEnabled controls. Background and text colours pass through getThemedColorFromOwnerType
 * with the item before use.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.zomato.chatsdk.chatuikit.helpers.getThemedColorFromOwnerType
import com.zomato.chatsdk.chatuikit.helpers.linkifyMarkdown
import com.zomato.chatsdk.chatuikit.helpers.removeLinkify
import com.zomato.chatsdk.chatuikit.snippets.data.ChatTextSnippetType3Data
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.data.config.SpacingConfigData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.getSafely
import com.zomato.ui.atomiclib.utils.setTalkbackText
import com.zomato.ui.atomiclib.utils.dpToPX
import com.zomato.ui.atomiclib.utils.dpToPXFloat
import com.zomato.ui.atomiclib.utils.getColorFromData
import com.zomato.ui.atomiclib.utils.getResolvedColorToken
import com.zomato.ui.atomiclib.utils.setPaddingFromLayoutConfigData
import com.zomato.ui.atomiclib.utils.setPaddingFromSpacingConfigData
import com.zomato.ui.atomiclib.utils.setPartiallyRoundedRectangleBackgroundDrawableWithStroke
import com.zomato.ui.atomiclib.utils.setTextDataWithMarkdown
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable
import com.zomato.ui.snippet.commons.R

class ChatTextSnippetType3 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    var interaction: ChatTextSnippetType3Interaction? = null
) : ConstraintLayout(context, attrs, defStyleAttr), DataBindable<ChatTextSnippetType3Data> {

    private val titleView: ZTextView
    private val subtitleView: ZTextView
    /**
     * Last item passed to setData. It stays null until the first non-null bind and is passed
     * unchanged to the listener on click.
     */
    private var data: ChatTextSnippetType3Data? = null

    init {
        val view = inflate(context, R.layout.chat_text_snippet_type_3, this)
        titleView = view.findViewById(R.id.title)
        subtitleView = view.findViewById(R.id.subtitle)

        // Width matches the parent and height wraps the content.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        setOnClickListener { handleClick(it) }
    }

    private fun handleClick(view: View) {
        // A disabled view drops the click, and so does a null listener.
        if (isEnabled) {
            interaction?.onChatTextSnippetType3Click(data)
        }
    }

    @Override
    override fun setData(item: ChatTextSnippetType3Data?) {
        // A null item leaves the view and the stored data as they were bound before.
        item ?: return
        data = item

        setTalkbackText(item.contentDescription?.accessibilityTextToRead)

        // Layout config takes priority. Spacing config is read only when layoutConfigData is null,
        // and it may be null itself.
        data?.layoutConfigData?.let {
            setPaddingFromLayoutConfigData(it)
        } ?: run {
            val spacingConfigData: SpacingConfigData? = data?.spacingConfigData
            setPaddingFromSpacingConfigData(spacingConfigData)
        }

        // The colour comes from the themed snippetBgColor. When that gives no colour, the
        // surface-primary token is used.
        val snippetBgColorInt =
            (context.getColorFromData(getThemedColorFromOwnerType(data?.snippetBgColor, data)))
                ?: context.getResolvedColorToken(ColorToken.COLOR_SURFACE_PRIMARY)

        val cornerRadius = data?.cornerRadius
        val snippetCornerRadiusData = data?.snippetCornerRadiusData

        // Each value takes its own radius from snippetCornerRadiusData first, then the shared
        // cornerRadius, then 0. For example, a null topLeftRadius with cornerRadius 8 gives 8dp
        // converted to pixels.
        val cornerRadiusTopLeft =
            snippetCornerRadiusData?.topLeftRadius?.dpToPXFloat() ?: cornerRadius?.dpToPX()?.toFloat() ?: 0f
        val cornerRadiusBottomLeft =
            snippetCornerRadiusData?.topLeftRadius?.dpToPXFloat() ?: cornerRadius?.dpToPX()?.toFloat() ?: 0f
        val cornerRadiusTopRight =
            snippetCornerRadiusData?.topRightRadius?.dpToPXFloat() ?: cornerRadius?.dpToPX()?.toFloat() ?: 0f
        val cornerRadiusBottomRight =
            snippetCornerRadiusData?.topRightRadius?.dpToPXFloat() ?: cornerRadius?.dpToPX()?.toFloat() ?: 0f

        val cornerRadiusTopLeft2 =
            snippetCornerRadiusData?.bottomLeftRadius?.dpToPXFloat() ?: cornerRadius?.dpToPX()?.toFloat() ?: 0f
        val cornerRadiusBottomLeft2 =
            snippetCornerRadiusData?.bottomLeftRadius?.dpToPXFloat() ?: cornerRadius?.dpToPX()?.toFloat() ?: 0f
        val cornerRadiusTopRight2 =
            snippetCornerRadiusData?.bottomRightRadius?.dpToPXFloat()
                ?: cornerRadius?.dpToPX()?.toFloat() ?: 0f
        val cornerRadiusBottomRight2 =
            snippetCornerRadiusData?.bottomRightRadius?.dpToPXFloat()
                ?: cornerRadius?.dpToPX()?.toFloat() ?: 0f

        // Each corner takes an x and a y radius, in the order top-left, top-right, bottom-left, bottom-right.
        val snippetCornerRadius = floatArrayOf(
            cornerRadiusTopLeft,
            cornerRadiusBottomLeft,
            cornerRadiusTopRight,
            cornerRadiusBottomRight,
            cornerRadiusTopLeft2,
            cornerRadiusBottomLeft2,
            cornerRadiusTopRight2,
            cornerRadiusBottomRight2
        )

        // Only the first border colour is read. When it gives no colour, the border is
        // transparent.
        val borderColor =
            data?.snippetBorderData?.colors?.getSafely(0).let { colorsData ->
                context.getColorFromData(colorsData)
            } ?: context.getResolvedColorToken(ColorToken.COLOR_BASE_TRANSPARENT)
        // The width is truncated to an Int, and a missing width gives 0.
        val borderThickness = data?.snippetBorderData?.width?.toInt() ?: 0

        setPartiallyRoundedRectangleBackgroundDrawableWithStroke(
            snippetBgColorInt,
            snippetCornerRadius,
            borderColor,
            borderThickness
        )

        titleView.setTextDataWithMarkdown(
            ZTextData.Companion.create(
                14,
                data?.titleData?.also {
                    // The themed colour is written back into the item's own titleData, so binding
                    // changes the stored data in place.
                    it.color = getThemedColorFromOwnerType(it.color, data)
                }
            ),
            clickable = data?.titleData?.isClickable ?: false
        )
        // A null isLinkifyAllowed counts as allowed. Only an explicit false removes links, which
        // also clears any links a previous bind added.
        if (!(data?.isLinkifyAllowed == false)) {
            titleView.linkifyMarkdown()
        } else {
            titleView.removeLinkify()
        }

        subtitleView.setTextDataWithMarkdown(
            ZTextData.Companion.create(
                12,
                data?.subtitleData?.also {
                    // The subtitle is themed in place in the same way as the title.
                    it.color = getThemedColorFromOwnerType(it.color, data)
                }
            ),
            clickable = data?.subtitleData?.isClickable ?: false
        )
        // The subtitle follows the same linkify rule as the title.
        if (!(data?.isLinkifyAllowed == false)) {
            subtitleView.linkifyMarkdown()
        } else {
            subtitleView.removeLinkify()
        }
    }

    /**
     * This gates handleClick through isEnabled. The title and subtitle views keep their own
     * clickable flags.
     */
    fun setButtonEnabled(isEnabled: Boolean) {
        this.isEnabled = isEnabled
    }
}
