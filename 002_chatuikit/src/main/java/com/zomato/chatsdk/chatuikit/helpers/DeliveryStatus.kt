/*
 * Delivery state of an own message, from handing it to the network to its reading. Each state
 * names the glyph shown next to the bubble's time stamp.
 */
package com.zomato.chatsdk.chatuikit.helpers

import androidx.annotation.StringRes
import com.zomato.chatsdk.chatuikit.R

/**
 * deliveryIcon is a string resource holding the glyph; READ shares DELIVERED's double tick and
 * differs only by colour (see getDeliveryStatusColor).
 */
enum class DeliveryStatus(@StringRes val deliveryIcon: Int) {
    SENDING(R.string.chat_sdk_delivery_sending_icon),
    SENT(R.string.chat_sdk_delivery_sent_icon),
    DELIVERED(R.string.icon_font_double_tick),
    READ(R.string.icon_font_double_tick),
    FAILED(R.string.chat_sdk_delivery_failed_icon)
}
