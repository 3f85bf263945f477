/*
 * A tappable tile: a vertical, centred column showing an optional round icon above a title, both
 * built from an AttachmentIconData. The tile's look is set once at construction; each setData call
 * then rebuilds both child views. The stored data is what handleClick reads, so a tap reports the
 * icon type of the latest bind to the interaction.
 */
package com.zomato.chatsdk.chatuikit.molecules

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import androidx.core.widget.TextViewCompat
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.molecules.data.AttachmentIcon
import com.zomato.chatsdk.chatuikit.molecules.data.AttachmentIconData
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.data.config.LayoutConfigData
import com.zomato.ui.atomiclib.data.text.ZIconData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.init.AtomicUiKit
import com.zomato.ui.atomiclib.utils.getResolvedColorToken
import com.zomato.ui.atomiclib.utils.setCircularBackgroundDrawableWithStroke
import com.zomato.ui.atomiclib.utils.setIconData
import com.zomato.ui.atomiclib.utils.setPaddingFromLayoutConfigData
import com.zomato.ui.atomiclib.utils.setTextData
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable

class AttachmentIconView @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0,
    val interaction: AttachmentIconViewInteraction? = null
) : LinearLayout(ctx, attrs, defStyleAttr, defStyleRes), DataBindable<AttachmentIconData> {

    /* INITIALISATION */
    init {
        setupView()
    }

    /* DATA */
    private var data: AttachmentIconData? = null

    /* INTERACTION */
    interface AttachmentIconViewInteraction {
        fun attachmentIconViewClicked(icon: AttachmentIcon)
    }

    /* VIEW CLICK LISTENERS */
    private fun handleClick(view: AttachmentIconView, clickedView: View) {
        // Nothing happens if no data has been bound yet, if iconType is null, or if no interaction
        // was given.
        view.data?.let {
            val type: AttachmentIcon? = it.iconType
            type?.let { type ->
                interaction?.attachmentIconViewClicked(type)
            }
        }
    }

    /* OVERRIDE METHODS */
    override fun setData(data: AttachmentIconData?) {
        // A null bind keeps the previous data and views as they are.
        if (data == null) return
        this.data = data
        // A recycled row is bound again: the views of its earlier data go first.
        removeAllViews()

        // Without an icon only the title is shown.
        data.icon?.let { iconData ->
            iconView =
                ZIconFontTextView(context, null)
            // The icon is a fixed square, size_48 on both sides.
            iconView?.layoutParams = LayoutParams(
                iconView!!.resources.getDimensionPixelSize(R.dimen.size_48),
                iconView!!.resources.getDimensionPixelSize(R.dimen.size_48)
            )
            iconView?.gravity = Gravity.CENTER
            // Sizing is uniform: the glyph scales in steps of 1 to fit the square, with size_8 as
            // the upper bound.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                iconView!!,
                1,
                AtomicUiKit.getDimensionPixelOffset(R.dimen.size_8),
                1,
                1
            )
            // The glyph is always drawn in sushi_white, whatever colour the data holds.
            iconView?.setIconData(
                ZIconData.create(
                    iconData = iconData,
                    colorRes = R.color.sushi_white
                )
            )
            // The circle takes the data's bgColor as resolved by ChatUiKit, falls back to the
            // accent colour when that resolves to null, and has no stroke.
            iconView?.setCircularBackgroundDrawableWithStroke(
                backgroundColorInt =
                    ChatUiKit.getColor(
                        context,
                        iconData.bgColor
                    ) ?: ChatUiKit.getAccentColor(context),
                null,
                null
            )
            this.addView(iconView)
        }
        // The title view is always added, even when the title is null.
        titleView = ZTextView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
            setPaddingFromLayoutConfigData(
                LayoutConfigData(
                    paddingBottom = R.dimen.sushi_spacing_extra
                )
            )
            gravity = Gravity.CENTER
        }
        this@AttachmentIconView.gravity = Gravity.CENTER
        // this.data is the argument just stored above. The 13 is passed straight to
        // ZTextData.create as its first argument.
        titleView?.setTextData(
            ZTextData.create(
                13,
                this.data?.title,
                defaultTextColor = R.color.sushi_black,
                colorAttr = R.attr.color_text_default
            )
        )
        this.addView(titleView)
    }

    private var iconView: ZIconFontTextView? = null
    private var titleView: ZTextView? = null

    /* LOCAL HELPERS */
    private fun setupView() {
        this.orientation = VERTICAL
        // These params apply until a parent adds the view with params of its own.
        layoutParams =
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
            }
        setPaddingFromLayoutConfigData(
            LayoutConfigData(
                paddingTop = R.dimen.sushi_spacing_macro,
                paddingStart = R.dimen.sushi_spacing_macro,
                paddingEnd = R.dimen.sushi_spacing_macro,
                paddingBottom = R.dimen.sushi_spacing_macro
            )
        )
        this.gravity = Gravity.CENTER
        // The listener covers the whole tile, icon and title together.
        setOnClickListener {
            handleClick(this@AttachmentIconView, it)
        }
        this.setBackgroundColor(
            getResolvedColorToken(context, ColorToken.COLOR_BACKGROUND_PRIMARY)
        )
    }
}
