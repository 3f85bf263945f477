/*
 * Picks colours for parts of a chat bubble: delivery ticks, bubble background and border, the
 * reply container, audio controls and system messages. Most functions first compute a default from
 * the owner type or delivery status, or from a colour token, then return the caller's ColorData
 * resolved through ChatUiKit when that gives a colour, and the default otherwise. The default is
 * computed even when the override wins.
 */
package com.zomato.chatsdk.chatuikit.helpers

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.OwnerType
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.utils.ColorTokenResolver

@ColorInt
fun getDeliveryStatusColor(status: DeliveryStatus, expectedColor: ColorData?, context: Context): Int {
    // Only READ gets blue; every other status uses grey.
    val statusColor = if(status == DeliveryStatus.READ) {
        ChatUiKit.getColor(context, R.color.sushi_blue_500)
    } else {
        ChatUiKit.getColor(context, R.color.sushi_grey_500)
    }
    return ChatUiKit.getColor(context, expectedColor) ?: statusColor
}

@ColorInt
fun getBubbleBackgroundColor(owner: OwnerType?, expectedColor: ColorData?, context: Context): Int {
    // Only RECEIVER gets the accent surface; any other owner, including null, gets the inset
    // surface.
    val color = if(owner == OwnerType.RECEIVER) {
        ColorTokenResolver.getResolvedColorToken(context, ColorToken.COLOR_SURFACE_ACCENT_BLUE)
    } else {
        ColorTokenResolver.getResolvedColorToken(context, ColorToken.COLOR_SURFACE_INSET_INTENSE)
    }
    return ChatUiKit.getColor(context, expectedColor) ?: color
}

@ColorInt
fun getBubbleBorderColor(owner: OwnerType?, expectedColor: ColorData?, context: Context): Int {
    val color = if(owner == OwnerType.RECEIVER) {
        ChatUiKit.getColor(context, R.color.sushi_indigo_100)
    } else {
        ChatUiKit.getColor(context, R.color.sushi_indigo_200)
    }
    // Only the border resolves its override through getColorWithoutTransparency; the fallback
    // palette colour is returned as it is.
    return ChatUiKit.getColorWithoutTransparency(context, expectedColor) ?: color
}

@ColorInt
fun getReplyContainerBackgroundColor(owner: OwnerType?, expectedColor: ColorData?, context: Context): Int {
    val color = if(owner == OwnerType.RECEIVER) {
        // The default is the palette colour passed through adjustAlpha with a factor of 0.5, and
        // only RECEIVER takes the blue base.
        adjustAlpha(ChatUiKit.getColor(context, R.color.sushi_blue_400), 0.5)
    } else {
        adjustAlpha(ChatUiKit.getColor(context, R.color.sushi_grey_600), 0.5)
    }
    return ChatUiKit.getColor(context, expectedColor) ?: color
}

@ColorInt
fun getReplyContainerOwnerColor(owner: OwnerType?, expectedColor: ColorData?, context: Context): Int {
    val color = if(owner == OwnerType.RECEIVER) {
        ChatUiKit.getColor(context, R.color.sushi_blue_400)
    } else {
        ChatUiKit.getColor(context, R.color.sushi_red_400)
    }
    return ChatUiKit.getColor(context, expectedColor) ?: color
}

@ColorInt
fun getReplyContainerTextColor(expectedColor: ColorData?, context: Context): Int {
    // The fallback goes through getDefaultReplyContainerTextColor, so other code that asks for
    // that default gets the same resource.
    return ChatUiKit.getColor(context, expectedColor) ?: ChatUiKit.getColor(context, getDefaultReplyContainerTextColor())
}

/**
 * Returns a colour resource id, not a resolved colour, so callers must resolve it with a Context.
 */
@ColorRes
fun getDefaultReplyContainerTextColor(): Int = R.color.sushi_white

@ColorInt
fun getAudioControlColor(expectedColor: ColorData?, context: Context): Int {
    return ChatUiKit.getColor(context, expectedColor) ?: ColorTokenResolver.getResolvedColorToken(context, ColorToken.COLOR_BASE_BLUE_500)
}

@ColorInt
fun getSystemMessageTextColor(expectedColor: ColorData?, context: Context): Int {
    // The fallback is the same token that getDefaultSystemMessageTextColor exposes on its own.
    return ChatUiKit.getColor(context, expectedColor) ?: getDefaultSystemMessageTextColor(context)
}

@ColorInt
fun getDefaultSystemMessageTextColor(context: Context): Int {
    return ColorTokenResolver.getResolvedColorToken(context, ColorToken.COLOR_TEXT_ACCENT_YELLOW_INTENSE)
}

@ColorInt
fun getSystemMessageBackgroundColor(expectedColor: ColorData?, context: Context): Int {
    return ChatUiKit.getColor(context, expectedColor) ?: ColorTokenResolver.getResolvedColorToken(context, ColorToken.COLOR_SURFACE_ACCENT_YELLOW)
}
