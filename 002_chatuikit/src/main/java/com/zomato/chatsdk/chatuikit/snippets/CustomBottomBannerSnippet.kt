/*
 * Shows a bottom banner with a background colour, padding, title, subtitle, a sized left image, an
 * optional circular timer and a bottom Lottie animation, all bound from
 * CustomBottomBannerSnippetData in setData. The view registers itself as the timer's interaction
 * in init, so timer events arrive here. Both timer events are logged through
 * ChatUiKit.trackJumboEvent, and only the transition event is passed on to the callback set by
 * setCallback.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.annotation.StyleRes
import androidx.constraintlayout.widget.ConstraintLayout

import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.CustomBottomBannerSnippetData
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.molecules.CircularTimerView
import com.zomato.ui.atomiclib.atom.ZRoundedImageView
import com.zomato.ui.atomiclib.atom.staticviews.StaticTextView
import com.zomato.ui.atomiclib.atom.staticviews.setTextData
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.data.config.SpacingConfigData
import com.zomato.ui.atomiclib.data.image.ZImageData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.lottie.LottieImageView
import com.zomato.ui.atomiclib.utils.dpToPX
import com.zomato.ui.atomiclib.utils.getResolvedColorToken
import com.zomato.ui.atomiclib.utils.setImageDataWithVisibility
import com.zomato.ui.atomiclib.utils.setPaddingFromSpacingConfigData
import com.zomato.ui.atomiclib.utils.setupLayoutParam
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable

class CustomBottomBannerSnippet @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    @StyleRes styleRes: Int = 0
) : ConstraintLayout(ctx, attrs, defStyle, styleRes), DataBindable<CustomBottomBannerSnippetData>,
    CircularTimerView.CircularTimerViewInteraction {
    /**
     * Looked up by findViewById from the inflated layout and kept nullable, so every use below is
     * guarded against null.
     */
    private val leftImage: ZRoundedImageView?
    private val timerView: CircularTimerView?
    private val titleView: StaticTextView?
    private val subtitleView: StaticTextView?
    private val bottomLottieView: LottieImageView?
    private var data: CustomBottomBannerSnippetData? = null
    private var callback: CustomBottomBannerSnippetCallback? = null

    init {
        View.inflate(ctx, R.layout.layout_custom_bottom_banner, this)
        leftImage = findViewById(R.id.left_image)
        timerView = findViewById(R.id.timer_view)
        titleView = findViewById(R.id.title)
        subtitleView = findViewById(R.id.subtitle)
        bottomLottieView = findViewById(R.id.bottom_lottie_image_view)
        timerView?.setInteraction(this)
    }

    /**
     * A null argument returns at once and leaves the previously bound content on screen.
     */
    override fun setData(set: CustomBottomBannerSnippetData?) {
        if (set == null) {
            return
        }
        data = set
        // Falls back to the COLOR_SURFACE_PRIMARY token whenever ChatUiKit.getColor returns null.
        val backgroundColor = ChatUiKit.getColor(context, data?.bgColor)
        if (backgroundColor != null) {
            setBackgroundColor(backgroundColor)
        } else {
            val color = context.getResolvedColorToken(ColorToken.COLOR_SURFACE_PRIMARY)
            setBackgroundColor(color)
        }
        // Without spacing data, all four paddings default to 8 through SpacingConfigData(8, 8, 8,
        // 8).
        this.setPaddingFromSpacingConfigData(data?.spacingConfigData ?: SpacingConfigData(8, 8, 8, 8))
        titleView?.setTextData(
            ZTextData.create(
                15,
                data?.title
            )
        )
        subtitleView?.setTextData(
            ZTextData.create(
                14,
                data?.subtitle
            )
        )

        leftImage?.let {
            val imageData =
                ZImageData.create(data?.leftImage)
            // The height comes from the image data, truncated to an Int and then converted from dp
            // to pixels. Example: a height of 40.7 becomes 40 before conversion. With no height,
            // the size_42 dimension is used instead.
            leftImage.setupLayoutParam(
                imageData,
                1f,
                data?.leftImage?.height?.toInt()?.dpToPX() ?: resources.getDimensionPixelSize(R.dimen.size_42)
            )
        }
        leftImage?.setImageDataWithVisibility(data?.leftImage, 1f)
        val circularTimerViewData = data?.circularTimerViewData
        // The timer is shown and bound only when both the data and the view exist; otherwise it is
        // hidden, so a timer from earlier data does not stay visible.
        if (circularTimerViewData != null && timerView != null) {
            timerView.visibility = View.VISIBLE
            timerView.setData(circularTimerViewData)
        } else {
            timerView?.visibility = View.GONE
        }
        bottomLottieView?.setData(data?.bottomLottieImageData)
    }

    interface CustomBottomBannerSnippetCallback {
        fun onCustomBottomBannerTransitionStateReached()
    }

    fun setCallback(customBottomBannerSnippetCallback: CustomBottomBannerSnippetCallback?) {
        this.callback = customBottomBannerSnippetCallback
    }

    override fun onTimeEnd() {
        ChatUiKit.trackJumboEvent("CUSTOM_BOTTOM_BANNER_TIMER_ENDED")
    }

    /**
     * Unlike onTimeEnd, this also notifies the callback, if one is set.
     */
    override fun onTransitionStateReached() {
        ChatUiKit.trackJumboEvent("CUSTOM_BOTTOM_BANNER_TIMER_TRANSITION_TIME_REACHED")
        callback?.onCustomBottomBannerTransitionStateReached()
    }
}
