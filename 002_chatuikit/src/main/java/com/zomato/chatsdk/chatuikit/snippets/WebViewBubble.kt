/*
 * A chat attachment bubble that shows either rich text in a line-limited TextView with a "view
 * full content" button, or raw HTML in a WebView that cannot be scrolled. The init block inflates
 * a media layout into the parent's placeholder container, sizes the web container from the
 * snippet's maximum bubble width, styles the button and wires up clicks. setData stores the
 * WebViewBubbleData and calls setRichText. When the rich text is non-empty it takes the text path,
 * and otherwise it loads htmlString into the WebView. All three click targets pass the stored data
 * to the same interaction callback.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.content.res.ColorStateList
import android.text.SpannableString
import android.text.Spanned
import android.util.AttributeSet
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StyleRes
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.chatuikit.data.WebViewBubbleData
import com.zomato.chatsdk.chatuikit.helpers.PathTypes
import com.zomato.chatsdk.chatuikit.helpers.applyThemeDefaultColor
import com.zomato.chatsdk.chatuikit.helpers.getThemedColor
import com.zomato.chatsdk.chatuikit.helpers.linkifyMarkdown
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.ui.atomiclib.atom.MaxWidthLinearLayout
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.data.BucketData
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.snippets.bubble.BaseBubbleSnippet
import com.zomato.ui.atomiclib.utils.getColorFromDataWithTransparency
import com.zomato.ui.atomiclib.utils.setPaddingDimens
import com.zomato.ui.atomiclib.utils.setRoundedRectangleBackgroundDrawable

class WebViewBubble @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0,
    override val interaction: WebViewBubbleInteraction? = null
) : AttachmentBubble(ctx, attrs, defStyleAttr, defStyleRes, interaction) {

    /**
     * Receives the stored bubble data. This is null until setData has been given a
     * WebViewBubbleData.
     */
    interface WebViewBubbleInteraction : AttachmentBubble.AttachmentBubbleInteraction {
        fun onWebViewBubbleReadMoreClicked(webViewData: WebViewBubbleData?)
    }

    /**
     * These views are looked up once in init from the inflated layout. They are nullable, so every
     * use goes through a safe call.
     */
    private val webView: WebView?
    private val overlayView: View?
    private val overlayTextContainer: LinearLayout?
    private val webViewContainer: FrameLayout?
    private val htmlTextView: TextView?
    private val readMoreButton: ZButton?
    private var webViewBubbleData: WebViewBubbleData? = null

    companion object {
        /**
         * Fallback used both for the TextView line limit and for the read-more threshold when the
         * data has no maxLines.
         */
        const val DEFAULT_MAX_LINES = 7
        const val ARROW_FILLED_ICON_CODE = "e932"
        const val SUFFIX_ICON_FONT_SIZE = "600"

        @JvmStatic
        fun isActionMove(view: View, event: MotionEvent): Boolean {
            return event.action == MotionEvent.ACTION_MOVE
        }

        @JvmStatic
        fun updateReadMoreVisibility(bubble: WebViewBubble) {
            // lineCount is 0 before the TextView has been laid out, which is why setRichText posts
            // this check instead of calling it directly.
            val lineCount = bubble.htmlTextView?.lineCount ?: 0
            val maxLinesThreshold = bubble.webViewBubbleData?.maxLines ?: DEFAULT_MAX_LINES
            
            // The comparison uses >=, so text that reaches the limit exactly still shows the
            // button. With no maxLines, 7 lines shows it and 6 hides it.
            if (lineCount >= maxLinesThreshold) {
                bubble.readMoreButton?.visibility = View.VISIBLE
            } else {
                bubble.readMoreButton?.visibility = View.GONE
            }
        }

        /**
         * The text container, the overlay and the button all fire the same callback with the
         * current data.
         */
        @JvmStatic
        fun onTextContainerClicked(bubble: WebViewBubble, view: View) {
            bubble.interaction?.onWebViewBubbleReadMoreClicked(bubble.webViewBubbleData)
        }

        @JvmStatic
        fun onOverlayClicked(bubble: WebViewBubble, view: View) {
            bubble.interaction?.onWebViewBubbleReadMoreClicked(bubble.webViewBubbleData)
        }

        @JvmStatic
        fun onReadMoreClicked(bubble: WebViewBubble, view: View) {
            bubble.interaction?.onWebViewBubbleReadMoreClicked(bubble.webViewBubbleData)
        }
    }

    init {
        val placeholderContainer = findViewById<LinearLayout>(R.id.layout_placeholder)
        val htmlBubbleView = View.inflate(ctx, R.layout.chat_media_bubble_layout, null)
        val snippet = findViewById<BaseBubbleSnippet>(R.id.base_chat_snippet)
        val isExpanded = ChatUiKit.chatUiInitInterface?.expandChatBubbleCompletely()
        // A null result from the init interface counts as not expanded. The size_21 offset is
        // subtracted from the snippet's maximum width.
        val maxBubbleWidth = snippet.getMaxBubbleWidth(isExpanded == true) - ChatUiKit.getDimensionPixelOffset(R.dimen.size_21)

        // Index 1 puts the layout after the placeholder's first child. addView throws if the
        // container holds no child yet.
        placeholderContainer.addView(htmlBubbleView, 1)
        webView = htmlBubbleView.findViewById(R.id.webView)
        overlayView = htmlBubbleView.findViewById(R.id.webView_overlay)
        overlayTextContainer = htmlBubbleView.findViewById(R.id.webView_overlay_text_container)
        webViewContainer = htmlBubbleView.findViewById(R.id.web_view_container)
        readMoreButton = htmlBubbleView.findViewById(R.id.read_more_button)
        htmlTextView = htmlBubbleView.findViewById(R.id.html_string_textview)

        webView?.setBackgroundColor(ChatUiKit.getColor(context, R.color.color_transparent))
        // Move events are consumed so the web content is not scrolled inside the bubble
        webView?.setOnTouchListener { v, event -> isActionMove(v, event) }

        webViewContainer?.let { container ->
            val params = LinearLayout.LayoutParams(maxBubbleWidth, maxBubbleWidth / 2).apply {
                bottomMargin = ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_micro)
            }
            container.layoutParams = params
            container.setRoundedRectangleBackgroundDrawable(
                ChatUiKit.getColor(container.context, R.color.color_transparent),
                ChatUiKit.getDimensionPixelOffset(R.dimen.dimen_12)
            )
            // Clipping to the outline keeps the web content inside the rounded corners drawn just
            // above.
            container.clipChildren = true
            container.clipToOutline = true
        }

        htmlTextView?.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // This styles the button before the click listeners are attached.
        setViewMoreButton(ChatUiKit.getString(R.string.view_full_content))
        bindClickListeners()
    }

    override fun setData(t: BaseBubbleData?) {
        // The base class binds its own fields first. Only the WebViewBubbleData case goes on to
        // render content here.
        super.setData(t)
        if (t is WebViewBubbleData) {
            webViewBubbleData = t
            setRichText(t.richText)
        }
    }

    private fun setWebViewData(rawHtmlString: String?) {
        // Null or empty HTML hides the container. The WebView keeps whatever it loaded before.
        if (rawHtmlString.isNullOrEmpty()) {
            webViewContainer?.visibility = View.GONE
            return
        }

        val data = try {
            // The HTML is encoded as UTF-8 bytes to base64 so loadData receives it with the
            // "base64" encoding. A failure is logged and the container is hidden.
            Base64.encodeToString(rawHtmlString.toByteArray(Charsets.UTF_8), Base64.NO_PADDING)
        } catch (exception: Exception) {
            ChatUiKit.logChatException(exception, true)
            webViewContainer?.visibility = View.GONE
            return
        }
        webView?.loadData(data, "text/html", "base64")
    }

    fun setRichText(spanned: Spanned?) {
        // With no rich text, the container is shown first. setWebViewData may hide it again when
        // htmlString is also empty.
        if (spanned.isNullOrEmpty()) {
            webViewContainer?.visibility = View.VISIBLE
            htmlTextView?.visibility = View.GONE
            readMoreButton?.visibility = View.GONE
            setWebViewData(webViewBubbleData?.htmlString)
        } else {
            // The default text colour is resolved from the theme for the owner type and applied to
            // spans that have no colour of their own.
            val styledSpan = SpannableString(spanned).applyThemeDefaultColor(
                context?.getColorFromDataWithTransparency(
                    getThemedColor(
                        webViewBubbleData?.owner?.ownerType,
                        ColorData(
                            null, null, null, null, null, null,
                            BucketData(ColorToken.COLOR_TEXT_DEFAULT),
                            null, null,
                            PathTypes.TITLE_COLOR.path
                        )
                    )
                )
            )
            
            htmlTextView?.apply {
                text = styledSpan
                maxLines = webViewBubbleData?.maxLines ?: DEFAULT_MAX_LINES
                // Links are processed after the text and line limit are set, so they act on the
                // styled span.
                linkifyMarkdown(null, null, false)
                visibility = View.VISIBLE
            }
            webViewContainer?.visibility = View.GONE
            // Posting defers the read-more check until after layout, when lineCount is valid.
            htmlTextView?.post { updateReadMoreVisibility(this) }
        }
    }

    private fun bindClickListeners() {
        overlayTextContainer?.setOnClickListener { view -> onTextContainerClicked(this, view) }
        overlayView?.setOnClickListener { view -> onOverlayClicked(this, view) }
        readMoreButton?.setOnClickListener { view -> onReadMoreClicked(this, view) }
    }

    /**
     * The button uses the accent colour, and the same accent tints its suffix arrow icon.
     */
    private fun setViewMoreButton(text: String) {
        val buttonData = ButtonData().apply {
            this.text = text
            this.suffixIcon = IconData(
                code = ARROW_FILLED_ICON_CODE,
                fontWeight = SUFFIX_ICON_FONT_SIZE
            )
        }

        readMoreButton?.apply {
            setButtonDataWithVisibility(buttonData)
            compoundDrawablePadding = ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_mini)
            setPaddingDimens(end = R.dimen.sushi_spacing_mini, start = R.dimen.sushi_spacing_mini)
            setButtonColor(ChatUiKit.getAccentColor(this@WebViewBubble.context))
            compoundDrawableTintList = ColorStateList.valueOf(ChatUiKit.getAccentColor(this@WebViewBubble.context))
        }
    }
}
