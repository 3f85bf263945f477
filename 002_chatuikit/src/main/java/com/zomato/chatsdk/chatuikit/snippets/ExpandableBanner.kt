/*
 * Shows a chat banner with a title, a subtitle and an optional markdown panel that opens and
 * closes when the banner is tapped. setData stores the view data and binds the text, arrow icon,
 * panel visibility and colours. The click listener set in init sends each tap to the companion
 * toggle, which logs a tracking event, rotates the arrow and animates the panel through the
 * private expand and collapse helpers. Those helpers give the expandedView extensions a callback
 * that turns the panel's height into an animation duration. Taps before the first setData do
 * nothing, because toggle needs the stored data.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.annotation.StyleRes
import androidx.core.view.isVisible
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.ExpandableBannerViewData
import com.zomato.chatsdk.chatuikit.helpers.linkifyMarkdown
import com.zomato.chatsdk.chatuikit.helpers.rotateFromCenter
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZSeparator
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.data.text.ZIconData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.setIconData
import com.zomato.ui.atomiclib.utils.setTextData
import com.zomato.ui.atomiclib.utils.setTextDataWithMarkdown
import com.zomato.ui.lib.utils.collapse
import com.zomato.ui.lib.utils.expand

/**
 * The Java-callable constructor overloads let the view be inflated from XML as well as built in
 * code; its children come from the inflated layout, not from constructor arguments.
 */
class ExpandableBanner @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0,
) : LinearLayout(ctx, attrs, defStyleAttr, defStyleRes) {

    private val headerTitle: ZTextView
    private val headerSubtitle: ZTextView
    private val expandableIcon: ZIconFontTextView
    private val expandedView: LinearLayout
    private val expandedContent: ZTextView
    private val topSeparator: ZSeparator
    private val middleSeparator: ZSeparator
    private val bottomSeparator: ZSeparator
    /**
     * Set by setData and read by toggle. Tapping never changes its isExpanded flag, so the flag
     * keeps describing the state the banner was bound in, and the arrow rotation relies on that.
     */
    private var viewData: ExpandableBannerViewData? = null

    init {
        // The layout must be inflated into this view first, so that the findViewById lookups below
        // can find its children.
        inflate(context, R.layout.chat_expandable_banner, this)
        headerTitle = findViewById(R.id.header_title)
        headerSubtitle = findViewById(R.id.header_subtitle)
        expandableIcon = findViewById(R.id.expandable_icon)
        expandedView = findViewById(R.id.expanded_view)
        expandedContent = findViewById(R.id.expanded_content)
        topSeparator = findViewById(R.id.top_separator)
        middleSeparator = findViewById(R.id.middle_separator)
        bottomSeparator = findViewById(R.id.bottom_separator)
        val scrollView: ScrollView = findViewById(R.id.sv)
        orientation = VERTICAL
        // The whole banner is the tap target, not just the arrow.
        bindClickListener()
    }

    private fun setExpandedContent(data: TextData) {
        // Caps the panel at ten lines: a data limit of 15 becomes 10, a null limit becomes 10, and
        // 4 stays 4.
        val maxLines = 10
        val textData = ZTextData.create(12, data, maxLines = minOf(data.maxLines ?: maxLines, maxLines))
        expandedContent.setTextDataWithMarkdown(textData, isMarkdownEnabled = true, markdownVersion = 2)
        // Runs after the markdown text is set and gives links the same resolved text colour.
        expandedContent.linkifyMarkdown(textData.getTextColor(context))
    }

    fun setData(data: ExpandableBannerViewData) {
        viewData = data
        headerTitle.setTextData(ZTextData.create(24, data.headerTitle, colorAttr = R.attr.color_text_default, maxLines = 2))
        headerSubtitle.setTextData(ZTextData.create(13, data.headerSubtitle, defaultTextColor = R.color.sushi_grey_600, maxLines = 3))
        if (data.expandedContent != null) {
            expandableIcon.isVisible = true
            // Picks the arrow glyph from the bound expanded flag; toggle later rotates this glyph
            // rather than swapping it.
            expandableIcon.setIconData(
                ZIconData.create(
                    iconData = IconData(
                        code = if (data.isExpanded == true) "E901" else "E900",
                        color = ColorData("black", null)
                    ),
                )
            )
            // Opens the panel only when isExpanded is exactly true; null counts as collapsed.
            expandedView.isVisible = data.isExpanded == true
            setExpandedContent(data.expandedContent)
        } else {
            // With no content the banner shows no arrow and no panel, and toggle returns early, so
            // taps do nothing.
            expandableIcon.isVisible = false
            expandedView.isVisible = false
        }
        // Falls back to default colours when the data colour resolves to null; all three
        // separators share the border colour.
        setBackgroundColor(ChatUiKit.getColor(context, data.bgColor) ?: ChatUiKit.getColor(context, R.color.sushi_blue_050))
        topSeparator.setSeparatorColor(ChatUiKit.getColor(context, data.borderColor) ?: ChatUiKit.getColor(context, R.color.sushi_blue_200))
        middleSeparator.setSeparatorColor(ChatUiKit.getColor(context, data.borderColor) ?: ChatUiKit.getColor(context, R.color.sushi_blue_200))
        bottomSeparator.setSeparatorColor(ChatUiKit.getColor(context, data.borderColor) ?: ChatUiKit.getColor(context, R.color.sushi_blue_200))
    }

    /**
     * Builds a new map on each read from the text the views currently show, so it reflects the
     * last setData.
     */
    val trackingMetaData: HashMap<String, String>
        get() {
            return hashMapOf<String, String>().apply {
                put("title", headerTitle.text.toString())
                put("subtitle", headerSubtitle.text.toString())
                put("content", expandedContent.text.toString())
            }
        }

    private fun bindClickListener() {
        setOnClickListener { toggle(this, it) }
    }

    companion object {
        // Animation duration: two milliseconds per dp of height.
        private fun computeExpandDuration(banner: ExpandableBanner, layoutHeight: Int): Long {
            val density = banner.expandedView.resources.displayMetrics.density
            // Example: a 300 px panel at density 2.0 is 150 dp, which gives 300 ms; the division
            // yields a float that toLong truncates.
            val desiredHeightDp = (layoutHeight / density).toLong()
            return desiredHeightDp * 2
        }

        /**
         * Uses the same height-to-duration rule as expansion, so opening and closing a panel of
         * one height take equal time.
         */
        private fun computeCollapseDuration(banner: ExpandableBanner, layoutHeight: Int): Long {
            val density = banner.expandedView.resources.displayMetrics.density
            val desiredHeightDp = (layoutHeight / density).toLong()
            return desiredHeightDp * 2
        }

        private fun toggle(banner: ExpandableBanner, view: View) {
            // Despite its name this holds the whole view data; a banner that was never bound
            // returns here.
            val isExpanded = banner.viewData ?: return
            if (isExpanded.expandedContent == null) return
            // The event name comes from the panel's visibility before the change, so it names the
            // transition about to run.
            ChatUiKit.trackJumboEvent(ename = if (banner.expandedView.isVisible) "EXPANDABLE_BANNER_COLLAPSING" else "EXPANDABLE_BANNER_EXPANDING", meta = banner.trackingMetaData)
            // Angles are relative to the glyph chosen in setData. A banner bound expanded turns 0
            // to 180 when closing and 180 to 0 when opening. A banner bound collapsed turns 0 to
            // -180 when opening and -180 to 0 when closing.
            if (banner.expandedView.isVisible) {
                if (banner.viewData?.isExpanded == true) {
                    banner.expandableIcon.rotateFromCenter(fromDegrees = 0f, toDegrees = 180f)
                } else {
                    banner.expandableIcon.rotateFromCenter(fromDegrees = -180f, toDegrees = 0f)
                }
                banner.collapse()
            } else {
                if (banner.viewData?.isExpanded == true) {
                    banner.expandableIcon.rotateFromCenter(fromDegrees = 180f, toDegrees = 0f)
                } else {
                    banner.expandableIcon.rotateFromCenter(fromDegrees = 0f, toDegrees = -180f)
                }
                banner.expand()
            }
        }

    }

    /**
     * Hands the expand extension a callback that it calls with the panel's height to get the
     * duration.
     */
    private fun expand() = expandedView.expand(computeDuration = { computeExpandDuration(this, it) })

    /**
     * Closing follows the same pattern, using the collapse duration rule.
     */
    private fun collapse() = expandedView.collapse { computeCollapseDuration(this, it) }

}
