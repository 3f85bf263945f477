/*
 * Who a message belongs to. The owner decides the side a bubble sits on, the bubble drawables
 * (with and without the tail of the last message) and the padding inside the bubble.
 */
package com.zomato.chatsdk.chatuikit.data

import android.view.Gravity
import androidx.annotation.DrawableRes
import com.zomato.chatsdk.chatuikit.R
import com.zomato.ui.atomiclib.data.config.LayoutConfigData
import com.zomato.ui.atomiclib.snippets.bubble.BaseBubbleSnippet

/**
 * SENDER is the current user, RECEIVER anyone else, and ZIA_SENDER the current user's answer to a
 * Zia (bot) question, drawn like the user's own messages. tailDirection is the BaseBubbleSnippet
 * direction used when no drawable can be loaded.
 */
enum class OwnerType(
    val gravity: Int,
    val tailDirection: Int,
    @DrawableRes val normalBackground: Int,
    @DrawableRes val tailedBackground: Int,
    @DrawableRes val normalCenteredBackground: Int,
    val paddingConfig: LayoutConfigData,
    val paddingConfigBubbleV2: LayoutConfigData,
    val headerPaddingConfig: LayoutConfigData
) {
    SENDER(
        Gravity.END,
        BaseBubbleSnippet.DIRECTION_RIGHT,
        R.drawable.chat_bubble_normal,
        R.drawable.chat_bubble_sender_tailed,
        R.drawable.chat_bubble_normal,
        bubblePadding(R.dimen.sushi_spacing_base),
        bubblePadding(R.dimen.sushi_spacing_macro),
        bubblePadding(R.dimen.sushi_spacing_base)
    ),
    RECEIVER(
        Gravity.START,
        BaseBubbleSnippet.DIRECTION_LEFT,
        R.drawable.chat_bubble_normal,
        R.drawable.chat_bubble_receiver_tailed,
        R.drawable.chat_bubble_normal,
        bubblePadding(R.dimen.sushi_spacing_base),
        bubblePadding(R.dimen.sushi_spacing_macro),
        bubblePadding(R.dimen.sushi_spacing_base)
    ),
    ZIA_SENDER(
        Gravity.END,
        BaseBubbleSnippet.DIRECTION_RIGHT,
        R.drawable.chat_bubble_normal,
        R.drawable.chat_bubble_sender_tailed,
        R.drawable.chat_bubble_normal,
        bubblePadding(R.dimen.sushi_spacing_base),
        bubblePadding(R.dimen.sushi_spacing_macro),
        bubblePadding(R.dimen.sushi_spacing_base)
    )
}

/**
 * The given horizontal padding on both sides, with a smaller padding above and below the content.
 */
private fun bubblePadding(horizontalPadding: Int) = LayoutConfigData(
    paddingStart = horizontalPadding,
    paddingTop = R.dimen.sushi_spacing_mini,
    paddingEnd = horizontalPadding,
    paddingBottom = R.dimen.sushi_spacing_mini
)
