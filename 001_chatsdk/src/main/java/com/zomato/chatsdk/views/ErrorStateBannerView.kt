/*
 * Shows a horizontal error banner with a left icon, markdown text and an optional right button,
 * whose children are inflated from a layout in init. Callers pass an ErrorStateBannerData to
 * setData, which stores it and hands each part to its child view. When the data gives no color
 * that resolves, setData falls back to a red background. setInteraction attaches a click handler
 * to the right button that reads the stored data at click time. The listener therefore gets
 * whatever setData last received, even if setData runs after setInteraction.
 */
package com.zomato.chatsdk.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatuikit.data.ErrorStateBannerData
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.setIconData
import com.zomato.ui.atomiclib.utils.setPaddingDimens
import com.zomato.ui.atomiclib.utils.setTextDataWithMarkdown

class ErrorStateBannerView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Read by the button's click handler when the tap happens, so later setData calls change what
     * onAction receives.
     */
    private var bannerData: ErrorStateBannerData? = null
    private val defaultBackgroundColor = R.color.z_red
    private val textColor = R.color.sushi_white
    private val bannerText: ZTextView?
    private val leftIcon: ZIconFontTextView?
    private val rightButton: ZButton?

    init {
        // Children are looked up only after inflating into this view, and the fields are nullable,
        // so a layout missing an id leaves that part untouched instead of failing.
        inflate(this.context, R.layout.error_state_banner, this)
        bannerText = findViewById(R.id.banner_text)
        leftIcon = findViewById(R.id.left_banner_icon)
        rightButton = findViewById(R.id.right_banner_button)
        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL
        setPaddingDimens(
            R.dimen.sushi_spacing_base,
            R.dimen.sushi_spacing_macro,
            R.dimen.sushi_spacing_base,
            R.dimen.sushi_spacing_macro
        )
    }

    fun setData(errorStateBannerData: ErrorStateBannerData?) {
        bannerData = errorStateBannerData
        setLeftIcon(errorStateBannerData?.leftIconData)
        setBannerText(errorStateBannerData?.bannerText)
        setRightButtonData(errorStateBannerData?.rightButtonData)
        // If the data's color is null or getColor returns null for it, the z_red resource is used.
        setBackgroundColor(
            ChatUiKit.getColor(context, errorStateBannerData?.backgroundColor)
                ?: ChatUiKit.getColor(context, defaultBackgroundColor)
        )
    }

    private fun setLeftIcon(iconData: IconData?) {
        leftIcon.setIconData(
            iconData,
            defaultColor = ChatUiKit.getColor(context, textColor)
        )
    }

    private fun setBannerText(bannerText: TextData?) {
        // Builds the text at size 12, with textColor as its color resource and markdown parsing
        // turned on.
        val textData = ZTextData.create(
            12,
            bannerText,
            defaultTextColor = textColor,
            isMarkdown = true
        )
        this.bannerText?.setTextDataWithMarkdown(textData)
    }

    private fun setRightButtonData(buttonData: ButtonData?) {
        rightButton?.let {
            // Missing colors are filled in on the passed ButtonData object itself, so the caller's
            // instance is changed. A null buttonData skips this and reaches
            // setButtonDataWithVisibility as null.
            buttonData?.apply {
                color = color ?: ColorData("white", "900")
                bgColor = bgColor ?: ColorData("red", "600")
                borderColor = borderColor ?: ColorData("white", "900")
            }
            it.setButtonDataWithVisibility(buttonData)
        }
    }

    fun setInteraction(interaction: ErrorStateBannerListener) {
        rightButton?.let {
            it.setOnClickListener {
                interaction.onAction(bannerData)
            }
        }
    }

    interface ErrorStateBannerListener {
        fun onAction(data: ErrorStateBannerData?)
    }

}
