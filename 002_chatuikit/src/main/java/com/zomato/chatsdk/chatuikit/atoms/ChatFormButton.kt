/*
 * Renders a rounded, bordered button row with an optional prefix icon, markdown text and suffix
 * icon. setData keeps the data's action and restyles every part. Taps on the row and on the suffix
 * icon both forward that stored action to the current interaction, which setInteraction can swap
 * at any time. Before any setData, or after binding null data, the action passed on is null.
 */
package com.zomato.chatsdk.chatuikit.atoms

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import androidx.annotation.StyleRes

import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.atoms.data.ChatFormButtonData
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.BucketData
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable
import com.zomato.ui.atomiclib.utils.setIconData
import com.zomato.ui.atomiclib.utils.setRoundedRectangleBackgroundDrawableWithStrokeAndFeedback
import com.zomato.ui.atomiclib.utils.setTextDataWithMarkdown

import kotlin.jvm.JvmOverloads

class ChatFormButton @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0,
    interaction: ChatFormButtonInteraction? = null,
    ) : LinearLayout(ctx, attrs, defStyleAttr, defStyleRes), DataBindable<ChatFormButtonData> {

    interface ChatFormButtonInteraction {
        fun onClick(action: Any?)
        fun onSuffixIconClick(action: Any?)
    }

    /**
     * Set by the constructor and replaceable; the click handlers read it at tap time, so a later
     * setInteraction applies to the taps that follow.
     */
    private var interaction: ChatFormButtonInteraction? = interaction

    /**
     * Opaque payload from the last bound data, handed unchanged to both callbacks.
     */
    private var action: Any? = null

    /**
     * Eight entries give each of the four corners equal x and y radii, all from the same spacing
     * dimension, so every corner is rounded alike; the array is computed once per view.
     */
    private val cornerRadii = FloatArray(8) {
        ChatUiKit.getDimensionPixelSize(R.dimen.sushi_spacing_macro).toFloat()
    }

    private val prefixIconView: ZIconFontTextView
    private val textView: ZTextView
    private val suffixIconView: ZIconFontTextView

    init {
        inflate(ctx, R.layout.chat_form_button, this)

        prefixIconView = findViewById(R.id.prefix_icon)
        textView = findViewById(R.id.text_view)
        suffixIconView = findViewById(R.id.suffix_icon)

        orientation = HORIZONTAL
        gravity = Gravity.CENTER

        setOnClickListener { onButtonClick(this, it) }
        // The suffix icon consumes its own taps, so they call onSuffixIconClick rather than the
        // row's onClick.
        suffixIconView?.setOnClickListener { onSuffixIconClick(this, it) }
    }

    override fun setData(data: ChatFormButtonData?) {
        action = data?.action
        // Falls back to the theme token colour, then to a fixed resource colour
        val backgroundColor =
            ChatUiKit.getColor(
                context = context,
                colorData = data?.bgColorData
            ) ?: ChatUiKit.getColor(
                context = context,
                colorData = ColorData(
                    bucket = BucketData(ColorToken.COLOR_SURFACE_PRIMARY)
                )
            ) ?: ChatUiKit.getColor(context, R.color.sushi_white)

        val cornerRadii = cornerRadii
        // Same three-step fallback as the background: the data's border colour, then the subtle
        // border token, then a fixed grey.
        val strokeColor =
            ChatUiKit.getColor(
                context = context,
                colorData = data?.borderColorData
            ) ?: ChatUiKit.getColor(
                context = context,
                colorData = ColorData(
                    bucket = BucketData(ColorToken.COLOR_BORDER_SUBTLE)
                )
            ) ?: ChatUiKit.getColor(context, R.color.sushi_grey_300)
        val strokeWidth = ChatUiKit.getDimensionPixelSize(R.dimen.sushi_spacing_pico)
        // The ripple colour is fixed and ignores the bound data.
        val rippleColor = ChatUiKit.getColor(context, R.color.sushi_grey_300)

        setRoundedRectangleBackgroundDrawableWithStrokeAndFeedback(
            backgroundColor,
            cornerRadii,
            strokeColor,
            rippleColor,
            strokeWidth
        )

        prefixIconView.setIconData(data?.prefixIcon)
        // Text, colour and font come straight from the data; null data still produces a TextData
        // with all fields null.
        setTextData(
            TextData(
                text = data?.text,
                color = data?.color,
                font = data?.font
            )
        )
        suffixIconView.setIconData(data?.suffixIcon)
    }

    fun setInteraction(interaction: ChatFormButtonInteraction) {
        this.interaction = interaction
    }

    /**
     * Wraps the text in ZTextData with the fixed first argument 14 and renders it with markdown
     * parsing.
     */
    private fun setTextData(textData: TextData?) {
        val zTextData = ZTextData.Companion.create(
            14,
            textData
        )
        textView.setTextDataWithMarkdown(zTextData)
    }
    companion object{
        private fun onButtonClick(button: ChatFormButton, view: View) {
            button.interaction?.onClick(button.action)
        }

        private fun onSuffixIconClick(button: ChatFormButton, view: View) {
            button.interaction?.onSuffixIconClick(button.action)
        }
    }
}
