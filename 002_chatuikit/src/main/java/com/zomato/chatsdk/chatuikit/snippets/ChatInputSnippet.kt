/*
 * The chat's message input bar: an attachment button on the left, the text field, shortcut icons
 * for attachment kinds (preview icons) and one right button that sends the text or, with an
 * empty field and audio allowed, records an audio message.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.ReplyData
import com.zomato.chatsdk.chatuikit.data.colorData.MessageInputSnippetColors
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.molecules.data.AttachmentIcon
import com.zomato.chatsdk.chatuikit.molecules.data.AttachmentIconData
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.utils.setIconData

class ChatInputSnippet @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0
) : BaseMessageInputSnippet(ctx, attrs, defStyleAttr, defStyleRes) {

    /**
     * iconCode is the code point of the glyph the right button shows.
     */
    enum class RightIconTypes(val iconCode: String) {
        SEND_ICON("27A4"),
        AUDIO_ICON("1F3A4")
    }

    interface MessageInputSnippetInteraction : BaseMessageInputInteraction {
        fun messageSnippetLeftIconClicked(textMessage: String, data: ReplyData?)

        fun onPreviewIconClicked(type: AttachmentIcon, caption: String, replyData: ReplyData?)
    }

    private val iconSize = resources.getDimensionPixelSize(R.dimen.size_42)
    private val leftButton = ZIconFontTextView(ctx).apply { gravity = Gravity.CENTER }
    private val previewIconsLayout = LinearLayout(ctx).apply {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }
    private val rightButton = ZIconFontTextView(ctx).apply { gravity = Gravity.CENTER }
    private var previewIcons: List<AttachmentIconData> = emptyList()
    private var rightIconType: RightIconTypes = RightIconTypes.SEND_ICON
    private var rightButtonEnabled: Boolean = false

    /** The message being replied to, read before the input is reset. */
    val chatReplyData: ReplyData?
        get() = replyData

    init {
        inputTextArea.addView(leftButton, 0, LayoutParams(iconSize, iconSize))
        inputTextArea.addView(previewIconsLayout, LayoutParams(LayoutParams.WRAP_CONTENT, iconSize))
        inputTextArea.addView(rightButton, LayoutParams(iconSize, iconSize))

        leftButton.setOnClickListener {
            interaction.asMessageInputInteraction()?.messageSnippetLeftIconClicked(inputText.orEmpty(), replyData)
        }
        rightButton.setOnClickListener { onRightButtonClick() }
        applyIconColors()
        setRightIconType(rightIconType)
    }

    /**
     * Only a button that is on reacts. The text is sent trimmed and the input then resets; a tap
     * on the audio button keeps the text and reply, which go with the recording.
     */
    private fun onRightButtonClick() {
        if (!rightButtonEnabled) return
        val type = rightIconType
        interaction?.messageSnippetRightIconClicked(inputText.orEmpty().trim(), replyData, type)
        if (type == RightIconTypes.SEND_ICON) {
            resetSnippet()
        }
    }

    fun setLeftButtonVisibility(isVisible: Boolean) {
        leftButton.visibility = if (isVisible) VISIBLE else GONE
    }

    fun setRightIconType(type: RightIconTypes) {
        rightIconType = type
        applyIconColors()
        enableRightButton()
    }

    /**
     * Replaces the shortcut icons; each one passes its kind with the current text and reply.
     */
    fun addPreviewIconList(icons: List<AttachmentIconData>) {
        previewIcons = icons
        previewIconsLayout.removeAllViews()
        icons.forEach { iconData ->
            val iconView = ZIconFontTextView(context).apply {
                gravity = Gravity.CENTER
                setOnClickListener {
                    interaction.asMessageInputInteraction()?.onPreviewIconClicked(
                        iconData.iconType,
                        inputText.orEmpty(),
                        replyData
                    )
                }
            }
            previewIconsLayout.addView(iconView, LayoutParams(iconSize, iconSize))
        }
        applyIconColors()
    }

    fun removePreviewIcons() {
        addPreviewIconList(emptyList())
    }

    /**
     * With text the button sends; with an empty field it records audio when that is allowed.
     */
    override fun onInputStateChanged() {
        val type = if (isInputTextEmpty() && isAudioOnEmptyField) RightIconTypes.AUDIO_ICON else RightIconTypes.SEND_ICON
        if (type != rightIconType) {
            setRightIconType(type)
        } else {
            enableRightButton()
        }
    }

    /**
     * The audio button only needs the host's permission. Sending needs text, and is never enabled
     * by text alone when media is mandatory.
     */
    override fun enableRightButton(isEnabled: Boolean, forceChange: Boolean): Boolean {
        val allowed = super.enableRightButton(isEnabled, forceChange)
        rightButtonEnabled = allowed && when (rightIconType) {
            RightIconTypes.AUDIO_ICON -> true
            RightIconTypes.SEND_ICON -> mandatoryMediaInput != true && !isInputTextEmpty()
        }
        rightButton.alpha = if (rightButtonEnabled) 1f else DISABLED_ALPHA
        return rightButtonEnabled
    }

    override fun setColorConfig(messageInputBoxColors: MessageInputSnippetColors?) {
        super.setColorConfig(messageInputBoxColors)
        applyIconColors()
    }

    private fun applyIconColors() {
        val colors = messageInputBoxColors
        val accentColor = ChatUiKit.getAccentColor(context)
        leftButton.setIconData(IconData(ATTACHMENT_ICON), ChatUiKit.getColor(context, colors?.leftIconColor) ?: accentColor)
        rightButton.setIconData(IconData(rightIconType.iconCode), ChatUiKit.getColor(context, colors?.rightIconColor) ?: accentColor)
        for (index in 0 until previewIconsLayout.childCount) {
            val iconData = previewIcons.getOrNull(index)?.icon
            (previewIconsLayout.getChildAt(index) as? ZIconFontTextView)?.setIconData(
                iconData,
                ChatUiKit.getColor(context, iconData?.color)
                    ?: ChatUiKit.getColor(context, colors?.previewIconColor)
                    ?: accentColor
            )
        }
    }

    private fun BaseMessageInputInteraction?.asMessageInputInteraction() = this as? MessageInputSnippetInteraction

    companion object {
        const val DISABLED_ALPHA = 0.4f

        /** Code point of the attachment (paper clip) glyph of the left button. */
        const val ATTACHMENT_ICON = "1F4CE"
    }
}
