/*
 * Draws a banner of stacked markdown text labels with an optional action button on a background
 * color, using BottomActionBannerData. The init block inflates the layout into this view once and
 * looks up the two child views. setData keeps non-null data and rebuilds every view through
 * updateViews. setInteraction registers the callback that gets the button's action. The click
 * listener reads both the callback and the data only when tapped, so the callback may be set
 * before or after setData.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.helpers.setHapticFeedback
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.getColorFromData
import com.zomato.ui.atomiclib.utils.setTextDataWithMarkdown

class BottomActionBannerSnippet @JvmOverloads constructor(
    private val ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0
) : LinearLayout(ctx, attrs, defStyleAttr, defStyleRes) {
    private val actionButton: ZButton
    private val textLayout: LinearLayout

    init {
        View.inflate(ctx, R.layout.bottom_action_banner, this)
        actionButton = findViewById(R.id.actionButton)
        textLayout = findViewById(R.id.textLayout)
    }
    private var interaction: BottomActionBannerSnippetInteraction? = null
    private var data: BottomActionBannerData? = null

    fun setData(data: BottomActionBannerData?) {
        // Null input is ignored, so the banner keeps whatever it showed before.
        data ?: return
        this.data = data
        updateViews()
    }

    fun setInteraction(callback: BottomActionBannerSnippetInteraction) {
        this.interaction = callback
    }

    private fun updateViews() {
        // Text
        textLayout.removeAllViews()
        // The layout was emptied just above, so repeated setData calls rebuild one ZTextView per
        // label rather than appending; an empty list leaves no text.
        data?.labels?.forEach {
            val textView = ZTextView(ctx)
            textView.setTextDataWithMarkdown(
                ZTextData.create(
                    23,
                    it,
                    defaultTextColor = R.color.sushi_yellow_900
                )
            )

            textLayout.addView(textView)
        }

        // The outline type and small size defaults are written into the passed button data object
        // itself, so they stay on it after this call.
        actionButton.setButtonDataWithVisibility(data?.actionableButton?.buttonData?.apply {
            if(type == null) {
                type = "outline"
            }
            if (size == null) {
                size = "small"
            }
        })

        // The listener is replaced on each update; it passes null to the callback when there is no
        // button or action.
        actionButton.setOnClickListener {
            if (it != null) {
                it.setHapticFeedback()
            }
            interaction?.onButtonClicked(data?.actionableButton?.action)
        }

        // Falls back to yellow 100 when no color is given; if the color cannot be resolved, the
        // background is left as it was.
        val backgroundColor = (data?.backgroundColor ?: ColorData("yellow", "100"))
        val color = getColorFromData(context, backgroundColor)
        color?.let {
            this.setBackgroundColor(it.toInt())
        }

    }

    interface BottomActionBannerSnippetInteraction {
        fun onButtonClicked(action: Any?)
    }
}
