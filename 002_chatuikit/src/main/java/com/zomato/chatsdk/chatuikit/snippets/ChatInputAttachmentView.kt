/*
 * A chat input strip, built on LinearLayout, that shows a row of circular, tappable attachment
 * icons beside a send button. The init block inflates the layout and wires the send button once.
 * setData rebuilds the icon row from a list, and setRightButtonEnabled switches the button between
 * its enabled and disabled states. Clicks reach a ChatInputAttachmentInteraction stored in a field
 * that can be replaced later, and the listeners read that field only when a click happens. Call
 * setMessageInputSnippetColor before setRightButtonEnabled, because the enabled color is read only
 * while that method runs.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.Toast
import androidx.annotation.StyleRes
import androidx.core.widget.TextViewCompat
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.molecules.data.AttachmentIcon
import com.zomato.chatsdk.chatuikit.molecules.data.AttachmentIconData
import com.zomato.chatsdk.chatuikit.molecules.data.MediaIconsConfig
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.text.ZIconData
import com.zomato.ui.atomiclib.init.AtomicUiKit
import com.zomato.ui.atomiclib.utils.getDimensionPixelOffset
import com.zomato.ui.atomiclib.utils.setCircularBackgroundDrawableWithStroke
import com.zomato.ui.atomiclib.utils.setIconData
import com.zomato.ui.atomiclib.utils.setMargin

class ChatInputAttachmentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0,
    private var interaction: ChatInputAttachmentInteraction? = null,
) : LinearLayout(
    context,
    attrs,
    defStyleAttr,
    defStyleRes,
) {
    /**
     * Pixel size taken from size_48, used as both the width and the height of each icon view.
     */
    private val iconSize: Int = resources.getDimensionPixelSize(R.dimen.size_48)

    private val attachmentIconsContainer: LinearLayout?
    private val rightButton: ZButton?
    private var rightButtonEnabled: Boolean = false
    /**
     * Toast text for taps on the disabled button; null makes such taps do nothing.
     */
    private var disabledButtonToastMessage: String? = null
    /**
     * Background for the enabled button; null falls back to the accent color.
     */
    private var rightIconColor: ColorData? = null

    init {
        inflate(context, R.layout.layout_chat_input_attachment, this)
        attachmentIconsContainer = findViewById(R.id.attachment_icons_list)
        rightButton = findViewById(R.id.right_button)
        rightButton?.apply {
            text = context.resources.getString(R.string.chat_sdk_send)
            // The button stays clickable while disabled, so this flag decides whether to forward
            // the tap or show the toast.
            setOnClickListener {
                if (rightButtonEnabled) {
                    interaction?.onRightButtonClicked()
                } else {
                    disabledButtonToastMessage?.let { message ->
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    fun setMessageInputSnippetColor(rightIconColor: ColorData?) {
        // This only stores the color and does not repaint, so it takes effect on the next
        // setRightButtonEnabled call.
        this.rightIconColor = rightIconColor
    }

    fun setChatInputAttachmentViewInteraction(
        interaction: ChatInputAttachmentInteraction?,
    ) {
        this.interaction = interaction
    }

    /**
     * Enables/disables the right text button and updates its styling.
     * @param isEnabled Whether the button should accept interactions.
     * @param disabledButtonToastMessage Optional toast message shown only when the disabled button is still tapped.
     */
    fun setRightButtonEnabled(
        isEnabled: Boolean,
        disabledButtonToastMessage: String? = null,
    ) {
        rightButtonEnabled = isEnabled
        // This is overwritten on every call, so a call without a message clears any earlier one.
        this.disabledButtonToastMessage = disabledButtonToastMessage
        setRightButtonColorProperties(isEnabled)
    }

    private fun setRightButtonColorProperties(isEnabled: Boolean) {
        if (isEnabled) {
            // The enabled background is rightIconColor, or the accent color when
            // ChatUiKit.getColor returns null for it.
            rightButton?.setBackgroundColor(
                ChatUiKit.getColor(context, rightIconColor)
                    ?: ChatUiKit.getAccentColor(context)
            )
            return
        }

        // The disabled background comes from the init interface, or sushi_grey_300 when that
        // interface or its result is null.
        rightButton?.setBackgroundColor(
            ChatUiKit.chatUiInitInterface?.getDisabledColor(context)
                ?: ChatUiKit.getColor(context, R.color.sushi_grey_300)
        )
    }

    fun setData(
        allowedAttachmentIcons: List<AttachmentIconData>?,
    ) {
        // Clearing first makes repeated calls replace the row instead of appending to it; a null
        // list leaves the row empty.
        attachmentIconsContainer?.removeAllViews()
        // Entries without an icon are skipped but still use up an index. For example, if entry 0
        // has no icon, the first visible icon has index 1 and gets the micro margin.
        allowedAttachmentIcons?.forEachIndexed { iconIndex, iconData ->
            iconData.icon?.let { attachmentIcon ->
                val textView = ZIconFontTextView(context).apply {
                    layoutParams =
                        LayoutParams(iconSize, iconSize)
                    gravity = Gravity.CENTER

                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                        this,
                        1,
                        AtomicUiKit.getDimensionPixelOffset(R.dimen.size_8),
                        1,
                        TypedValue.COMPLEX_UNIT_DIP,
                    )

                    setIconData(
                        this,
                        ZIconData.create(attachmentIcon),
                    )

                    setTextColor(
                        ChatUiKit.getColor(context, attachmentIcon.color)
                            ?: ChatUiKit.getAccentColor(context)
                    )

                    // Only the first argument depends on the index: zero spacing for index 0 and
                    // micro spacing for every later icon.
                    setMargin(
                        this,
                        if (iconIndex == 0) {
                            R.dimen.dimen_0
                        } else {
                            R.dimen.sushi_spacing_micro
                        },
                        R.dimen.sushi_spacing_macro,
                        R.dimen.sushi_spacing_micro,
                        R.dimen.sushi_spacing_macro,
                    )

                    // A white fill with a grey_200 stroke of pico width draws the circular
                    // outline.
                    setCircularBackgroundDrawableWithStroke(
                        this,
                        ChatUiKit.getColor(context, R.color.sushi_white),
                        ChatUiKit.getColor(context, R.color.sushi_grey_200),
                        getDimensionPixelOffset(context, R.dimen.sushi_spacing_pico),
                    )

                    setOnClickListener {
                        // When iconType is null, the click returns without calling the
                        // interaction.
                        interaction?.onAttachmentIconClicked(
                            icon = iconData.iconType ?: return@setOnClickListener,
                            mediaConfigs = iconData.mediaIconsConfig,
                        )
                    }
                }

                attachmentIconsContainer?.addView(textView)
            }
        }
    }

    /**
     * Callbacks from this view. mediaConfigs passes the entry's mediaIconsConfig, which may be
     * null.
     */
    interface ChatInputAttachmentInteraction {
        fun onAttachmentIconClicked(
            icon: AttachmentIcon,
            mediaConfigs: MediaIconsConfig? = null,
        )

        fun onRightButtonClicked()
    }
}
