/*
 * Card of the agent handling a callback: picture, name, a subtitle with an optional animation,
 * a chat button carrying the count of unread agent messages and a call button.
 */
package com.zomato.chatsdk.chatuikit.molecules

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.molecules.data.AgentDetailsViewData
import com.zomato.chatsdk.chatuikit.molecules.data.MessageCountData
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.atom.ZCircularImageView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.lottie.LottieImageView
import com.zomato.ui.atomiclib.utils.setImageDataWithVisibility
import com.zomato.ui.atomiclib.utils.setRoundedRectangleBackgroundDrawable
import com.zomato.ui.atomiclib.utils.setTextData

/**
 * A horizontal card showing a round picture, a column with the name and a subtitle row (a small
 * animation before the text), a chat button with an unread badge, and a call button. Callers
 * register a listener with setInteraction and push content with setData, which passes the buttons
 * and count on to setUnreadMessageData and setRightButtonData. Those two can also be called alone
 * to refresh just the buttons. Clicks go to whatever interaction is current, and the badge stays
 * hidden unless a positive count arrives.
 */
class AgentDetailsView @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0
) : LinearLayout(ctx, attrs, defStyleAttr, defStyleRes) {

    /**
     * The left button opens the chat, the right one places the call.
     */
    interface AgentDetailsViewInteraction {
        fun onChatButtonClicked()
        fun onCallButtonClicked()
    }

    /**
     * Clicks that happen while this is null, before setInteraction or after it is cleared with
     * null, are dropped.
     */
    private var interaction: AgentDetailsViewInteraction? = null

    private val agentImage = ZCircularImageView(ctx)
    private val agentName = ZTextView(ctx)
    private val subtitleLottie = LottieImageView(ctx)
    private val agentSubtitle = ZTextView(ctx)
    private val leftButton = ZButton(ctx)
    private val unreadCount = ZTextView(ctx).apply { gravity = Gravity.CENTER }
    private val rightButton = ZButton(ctx)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val spacing = resources.getDimensionPixelOffset(R.dimen.sushi_spacing_base)
        setPadding(spacing, spacing, spacing, spacing)

        val imageSize = resources.getDimensionPixelSize(R.dimen.size_48)
        addView(agentImage, LayoutParams(imageSize, imageSize))

        val lottieSize = resources.getDimensionPixelSize(R.dimen.size_20)
        val subtitleRow = LinearLayout(ctx).apply {
            orientation = HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            addView(subtitleLottie, LayoutParams(lottieSize, lottieSize))
            addView(agentSubtitle)
        }
        val texts = LinearLayout(ctx).apply {
            orientation = VERTICAL
            addView(agentName)
            addView(subtitleRow)
        }
        // A width of 0 with weight 1 lets the text column take all space the picture and buttons
        // leave, which pushes both buttons to the end of the row.
        addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = spacing })

        // The unread count sits on the top end corner of the chat button.
        val badgeSize = resources.getDimensionPixelSize(R.dimen.size_20)
        // The frame lets the badge be drawn over the button instead of taking its own place in the
        // row.
        val leftButtonHolder = FrameLayout(ctx).apply {
            addView(leftButton, FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            addView(unreadCount, FrameLayout.LayoutParams(badgeSize, badgeSize, Gravity.TOP or Gravity.END))
        }
        addView(leftButtonHolder, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { marginStart = spacing })
        addView(rightButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { marginStart = spacing })

        // The listeners read the field at click time, so a later setInteraction takes effect
        // without registering them again.
        leftButton.setOnClickListener { interaction?.onChatButtonClicked() }
        rightButton.setOnClickListener { interaction?.onCallButtonClicked() }
        // The badge starts hidden, so a card whose count is never set shows no badge.
        unreadCount.visibility = View.GONE
    }

    fun setInteraction(interaction: AgentDetailsViewInteraction?) {
        this.interaction = interaction
    }

    /**
     * Null data is ignored. Missing parts (picture, subtitle, animation, buttons, count) are
     * hidden.
     */
    fun setData(data: AgentDetailsViewData?) {
        data ?: return
        agentImage.setImageDataWithVisibility(data.agentImage)
        agentName.setTextData(ZTextData.create(24, data.agentName))
        agentSubtitle.setTextData(ZTextData.create(12, data.agentSubtitle))
        subtitleLottie.setData(data.lottieUrl?.let { ImageData(url = it) })
        // The chat button and its count go together because the badge sits on that button and its
        // visibility depends on the count.
        setUnreadMessageData(data.leftButton, data.messageCount)
        setRightButtonData(data.rightButton)
    }

    fun setRightButtonData(buttonData: ButtonData?) {
        rightButton.setButtonDataWithVisibility(buttonData)
    }

    /**
     * Refreshes the chat button and its count; a count of zero or none hides the badge.
     */
    fun setUnreadMessageData(buttonData: ButtonData?, messageCountData: MessageCountData?) {
        leftButton.setButtonDataWithVisibility(buttonData)
        // A null count becomes 0. With 0 or a negative count the badge is hidden and keeps its old
        // text and background. With 3 it shows "3".
        val count = messageCountData?.count ?: 0
        if (count <= 0) {
            unreadCount.visibility = View.GONE
            return
        }
        unreadCount.setTextData(
            ZTextData.create(
                21,
                TextData(text = count.toString(), color = messageCountData?.color)
            )
        )
        // The background falls back to red 500 when bgColor is missing or can't be resolved. The
        // corner radius is half of size_20, the badge's own width and height, so the badge is
        // drawn as a circle.
        unreadCount.setRoundedRectangleBackgroundDrawable(
            ChatUiKit.getColor(context, messageCountData?.bgColor)
                ?: ChatUiKit.getColor(context, R.color.sushi_red_500),
            resources.getDimension(R.dimen.size_20) / 2
        )
    }
}
