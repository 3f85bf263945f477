/*
 * Renders a closing banner: a markdown title above a flexbox of buttons, each inflated from a
 * button-with-subtitle layout. setData rebuilds the buttons unless the same non-empty id is
 * already bound, picks row or column flow through setButtonContainerAlignment and wires each
 * button to the companion click handler. Clicks reach the host only through the interaction, which
 * can be passed to the constructor or set later with setInteraction; until one is set, clicks do
 * nothing.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.annotation.StyleRes

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.ActionableButton
import com.zomato.chatsdk.chatuikit.data.ActionableButtonWithSubtitle
import com.zomato.chatsdk.chatuikit.data.ClosingBannerType1ViewData
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.getSafely
import com.zomato.ui.atomiclib.utils.setMargin
import com.zomato.ui.atomiclib.utils.setTextDataWithMarkdown

class ClosingBannerViewType1 @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    @StyleRes styleRes: Int = 0,
    private var interaction: ClosingBannerViewType1Interaction? = null,
) : LinearLayout(ctx, attrs, defStyle, styleRes) {

    private val bannerText: ZTextView
    private val buttonsContainer: FlexboxLayout
    companion object {
        /**
         * Forwards the clicked entry's actionButton to the banner's interaction; nothing happens
         * when either of them is null.
         */
        private fun onSubtitleButtonClicked(
            subtitle: ActionableButtonWithSubtitle,
            type: ClosingBannerViewType1,
            view: View
        ) {
            subtitle.actionButton?.let { type.interaction?.onChatClosingBannerViewButtonClicked(it) }
        }

        /**
         * The value of ClosingBannerType1ViewData.alignment that requests a row; any other value,
         * including null, gives a column.
         */
        const val ALIGNMENT_HORIZONTAL = "horizontal"
        const val ALIGNMENT_VERTICAL = "vertical"
    }

    /**
     * The id of the last bound data; null or empty ids never match in setData, so such data is
     * always rebuilt.
     */
    private var currentId: String? = null

    // Buttons are laid out in a row only when all subtitles match and the data asks for horizontal alignment
    private fun setButtonContainerAlignment(cta: ClosingBannerType1ViewData) {
        // Stays true for a null or single-button list. Example: subtitles A, A, B fail the check
        // at index 2, so the buttons stack in a column whatever the alignment says.
        var isEqualButtonSubtitles = true
        cta.buttons?.forEachIndexed { index, _button ->
            if (index > 0) {
                val currentButtonSubtitle = _button.subtitle
                val previousButtonSubtitle = cta.buttons.getSafely(index - 1)?.subtitle
                if (currentButtonSubtitle != previousButtonSubtitle) {
                    isEqualButtonSubtitles = false
                }
            }
        }
        if (!isEqualButtonSubtitles) {
            buttonsContainer.flexDirection = FlexDirection.COLUMN
        } else {
            if (cta.alignment == ALIGNMENT_HORIZONTAL) {
                buttonsContainer.flexDirection = FlexDirection.ROW
            } else {
                buttonsContainer.flexDirection = FlexDirection.COLUMN
            }
        }
    }

    fun setData(cta: ClosingBannerType1ViewData?) {
        // Example: binding id x twice in a row keeps the existing views, while binding null clears
        // the buttons and resets currentId before returning.
        if (!cta?.id.isNullOrEmpty() && cta?.id == currentId) {
            return
        }
        buttonsContainer.removeAllViews()
        currentId = cta?.id
        if (cta == null) {
            return
        }
        val size = cta.buttons?.size ?: 0
        // Hides the container when the list is null or empty.
        buttonsContainer.visibility = if (size == 0) View.GONE else View.VISIBLE
        cta.buttons?.let {
            for ((index, _button) in it.withIndex()) {
                // Inflated without a parent, so the view has no layout params until a branch below
                // sets them or addView supplies the container's defaults.
                val view = View.inflate(context, R.layout.layout_button_with_subtitle, null)
                val subtitle = view.findViewById<ZTextView>(R.id.subtitle)
                val button = view.findViewById<ZButton>(R.id.button)
                val buttonType = _button.actionButton?.buttonData?.type
                setButtonContainerAlignment(cta)
                // Two subtitle-less buttons in a row: wrapping is turned off and both are given
                // full width, so the flexbox keeps them on one line.
                if (size == 2 && _button.subtitle == null && buttonsContainer.flexDirection == FlexDirection.ROW) {
                    buttonsContainer.flexWrap = FlexWrap.NOWRAP
                    view.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    button.layoutParams =
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                } else if (buttonType != null && buttonType != "text") {
                    // Buttons with a type other than text are stretched to full width, and each
                    // one except the last gets sushi_spacing_macro bottom padding. Text buttons
                    // and buttons with no type keep their inflated sizing.
                    view.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    button.layoutParams =
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                    if (index < size - 1) {
                        view.setPadding(
                            0,
                            0,
                            0,
                            ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_macro)
                        )
                    } else {
                        view.setPadding(0, 0, 0, 0)
                    }
                }
                button.setButtonDataWithVisibility(_button.actionButton?.buttonData)
                subtitle.setTextDataWithMarkdown(
                    ZTextData.create(13, _button.subtitle)
                )
                // The listener captures this entry, so each click reports its own actionButton.
                button.setOnClickListener {
                    onSubtitleButtonClicked(_button, this@ClosingBannerViewType1, it)
                }
                buttonsContainer.addView(view)
            }
        }
        bannerText.setTextDataWithMarkdown(
            ZTextData.create(13, cta.title)
        )
        // The margin value set on the container is sushi_spacing_extra when the title text is null
        // or empty, and sushi_spacing_macro otherwise.
        if (cta.title?.text.isNullOrEmpty()) {
            buttonsContainer.setMargin(null, R.dimen.sushi_spacing_extra, null, null)
        } else {
            buttonsContainer.setMargin(null, R.dimen.sushi_spacing_macro, null, null)
        }
    }

    init {
        val view = View.inflate(ctx, R.layout.closing_banner_type_1_layout, this)
        bannerText = view.findViewById(R.id.chat_closing_banner_text)
        buttonsContainer = view.findViewById(R.id.chat_closing_buttons_container)
    }

    /**
     * Replaces any interaction given to the constructor; the click handler reads the field when
     * the click happens, so later clicks go to the new one.
     */
    fun setInteraction(interactionProvider: ClosingBannerViewType1Interaction) {
        interaction = interactionProvider
    }

    interface ClosingBannerViewType1Interaction {
        fun onChatClosingBannerViewButtonClicked(button: ActionableButton?)
    }
}
