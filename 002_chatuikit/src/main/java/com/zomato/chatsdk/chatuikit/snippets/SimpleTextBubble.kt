/*
 * Renders a chat bubble that shows one message text and an optional left icon. The constructor
 * inflates the bubble layout into the base bubble's placeholder and, depending on a global flag,
 * enables either long-press message actions or plain text selection. setData keeps the bubble data
 * and hands its text to setText, which themes the color and renders markdown. Text whose parsed
 * length exceeds 512 characters is cut and ends with a bold "read more" link. Tapping that link
 * renders the full text and marks the data expanded, so a later rebind shows it whole.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.TextAppearanceSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.ColorRes
import androidx.annotation.StyleRes
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.chatuikit.data.TextBubbleDataInterface
import com.zomato.chatsdk.chatuikit.helpers.getThemedColor
import com.zomato.chatsdk.chatuikit.helpers.linkifyMarkdown
import com.zomato.chatsdk.chatuikit.helpers.PathTypes
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.data.text.ZIconData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.init.AtomicUiKit
import com.zomato.ui.atomiclib.utils.setImportanceForAccessibility
import com.zomato.ui.atomiclib.utils.setTalkbackText
import com.zomato.ui.atomiclib.utils.setFont
import com.zomato.ui.atomiclib.utils.setColor
import com.zomato.ui.atomiclib.utils.parseMarkedDownText
import com.zomato.ui.atomiclib.utils.setTextDataWithMarkdown
import com.zomato.ui.atomiclib.utils.setIconData
import kotlin.jvm.JvmOverloads

open class SimpleTextBubble @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0,
    interaction: SimpleTextBubbleInteraction? = null
) : BaseChatBubble(ctx, attrs, defStyleAttr, defStyleRes,interaction) {

    protected val infoIcon: ZIconFontTextView
    private val messageArea: ZTextView
    private var textBubbleData: TextBubbleDataInterface? = null

    /**
     * Used both as the icon tint and as the default text color handed to ZTextData.
     */
    @ColorRes
    val iconColorRes: Int = R.color.sushi_black

    init {
        // Inflated with no parent, so the layout params below are set by hand. If the layout has
        // no placeholder, the inflated view is never attached.
        val cylinderView = View.inflate(ctx, R.layout.chat_text_bubble, null)
        val placeHolder = findViewById<LinearLayout>(R.id.layout_placeholder)

        infoIcon = cylinderView.findViewById(R.id.info_icon)
        messageArea = cylinderView.findViewById(R.id.message_area)

        val mArea = messageArea

        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(0, AtomicUiKit.getDimensionPixelOffset(R.dimen.size_3), 0, 0)
        cylinderView.layoutParams = layoutParams
        placeHolder?.addView(cylinderView)

        // A missing init interface counts as disabled, so the text becomes selectable instead.
        if (ChatUiKit.chatUiInitInterface?.shouldEnableMessageActions() == true) {
            setOnLongClickListener(mArea)
        } else {
            mArea.setTextIsSelectable(true)
        }

        setImportanceForAccessibility(this@SimpleTextBubble, 934890)
    }

    /**
     * Changes the passed TextData in place: its color is replaced by the themed color for the
     * bubble owner, with the title-color path set first.
     */
    private fun setText(textData: TextData?) {

        val owner = textBubbleData?.owner?.ownerType
        textData?.apply {
            color = getThemedColor(owner, color?.apply {
                path = PathTypes.TITLE_COLOR.path
            })
        }

        val zTextData = ZTextData.create(
            14,
            textData,
            colorAttr = R.attr.color_text_default,
            defaultTextColor = iconColorRes,
            isSelectable = true
        )
        // Talkback reads the raw text, before markdown is parsed.
        val talkbackText = textData?.text
        setTalkbackText(talkbackText)

        messageArea?.apply {
            // Long texts are cut and end with a clickable "read more" that expands them
            if (textBubbleData?.isExpanded == true || parseMarkedDownText(
                    this@SimpleTextBubble.context,
                    zTextData.text.toString()
                ).count() <= 512
            ) {
                setTextDataWithMarkdown(
                    zTextData,
                    isMarkdownEnabled = true,
                    markdownVersion = textData?.markDownVersion ?: 2
                )
            } else {
                // Taken only when the bubble is not expanded and the parsed text is over 512
                // characters.
                val textColor= textData?.color
                visibility = if (zTextData.text.isEmpty()) View.GONE else View.VISIBLE
                val textToShow = context.getString(R.string.chat_sdk_read_more)
                // The cut keeps room for the label, so the result is exactly 512 characters: with
                // a 9-character label, the first 503 parsed characters are kept.
                val readMore = parseMarkedDownText(
                    context,
                    zTextData.text.toString()
                ).subSequence(0, (512 - textToShow.length))
                val spannable =
                    SpannableStringBuilder(TextUtils.concat(readMore, textToShow))

                spannable.setFont(context, type = zTextData.type)
                // Falls back to the ZTextData default color when ChatUiKit resolves no color.
                val resolvedTextColor = ChatUiKit.getColor(context, textColor) ?: zTextData.getTextColor(context)
                spannable.setColor(context, color = resolvedTextColor)
                // Covers only the trailing label characters, so only "read more" reacts to taps.
                spannable.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        setTextDataWithMarkdown(zTextData)
                        this@apply.linkifyMarkdown(
                            ChatUiKit.getColor(context,textBubbleData?.linkColor ?: textBubbleData?.text?.color ) ?: zTextData.getTextColor(context))
                        // Stored on the shared bubble data so the next setData renders the full
                        // text through the first branch.
                        textBubbleData?.isExpanded = true
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        // Keeps the label without the default link underline.
                        ds.isUnderlineText = false
                    }
                }, spannable.length - textToShow.length, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannable.setSpan(
                    TextAppearanceSpan(
                        context,
                        R.style.TextAppearance_Sushi_Bold
                    ), spannable.length - textToShow.length, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                setText(spannable)
            }

            // Runs in both branches. The link color falls back from linkColor to the text color,
            // then to the default text color.
            linkifyMarkdown(
                ChatUiKit.getColor(this@SimpleTextBubble.context, textBubbleData?.linkColor ?: textData?.color) ?: zTextData.getTextColor(this@SimpleTextBubble.context))
        }
    }

    /**
     * Data that is not a TextBubbleDataInterface leaves the earlier data and the views as they
     * were.
     */
    override fun setData(data: BaseBubbleData?) {
        super.setData(data)
        val tbdi = data as? TextBubbleDataInterface
        tbdi?.let {
            textBubbleData = it
            setText(it.text)

            // With no left icon the icon view is hidden.
            it.leftIcon?.let { icon ->
                infoIcon.setIconData(
                    ZIconData.create(
                        icon,
                        colorRes = iconColorRes
                    )
                )
            } ?: run {
                infoIcon.visibility = View.GONE
            }

        }
    }

    /**
     * Adds no members. It is the interaction type passed through to the base bubble.
     */
    interface SimpleTextBubbleInteraction : BaseChatBubbleInteraction
}
