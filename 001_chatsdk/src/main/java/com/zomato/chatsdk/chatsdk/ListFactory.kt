/*
 * Resolves chat UI colors from the optional color configuration in ChatSdkSettings, picking a
 * section by message direction, delivery state or window component. Most functions return a
 * nullable ColorData and leave any fallback to the caller; they yield null whenever colorConfig or
 * any nested section along the chain is absent. The few that take a Context return a resolved
 * color int instead, falling back to a fixed resource or a theme token. Nothing is cached, so
 * every call reads the current colorConfig.
 */
package com.zomato.chatsdk.chatsdk

import android.content.Context
import androidx.annotation.ColorInt
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatuikit.data.OwnerType
import com.zomato.chatsdk.chatuikit.helpers.DeliveryStatus
import com.zomato.chatsdk.chatuikit.helpers.PathTypes
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.utils.getResolvedColorToken

/**
 * Holds the color lookups below, so callers reach them as ChatColorProvider members.
 */
object ChatColorProvider {

/**
 * Only RECEIVER reads the incoming section; every other OwnerType value falls through to the
 * outgoing controls color.
 */
fun getControlsColor(owner: OwnerType): ColorData? =
    if (owner == OwnerType.RECEIVER) ChatSdkSettings.colorConfig?.messaging?.incomingMessage?.controlsColor
    else ChatSdkSettings.colorConfig?.messaging?.outgoingMessage?.controlsColor

fun getOutgoingControlsColor(): ColorData? =
    ChatSdkSettings.colorConfig?.messaging?.outgoingMessage?.controlsColor

/**
 * Uses the configured jump-to-recent border color when the first ChatUiKit.getColor lookup yields
 * a value; otherwise it uses the sushi_grey_100 resource, so the result is never null.
 */
@ColorInt
fun getJumpRecentBorderColor(context: Context): Int =
    ChatUiKit.getColor(context, ChatSdkSettings.colorConfig?.windowComponents?.jumpRecentControlColor?.borderColor)
        ?: ChatUiKit.getColor(context, R.color.sushi_grey_100)

/**
 * The fallback here is the COLOR_SURFACE_PRIMARY theme token rather than a fixed resource, so the
 * default background follows the active theme.
 */
@ColorInt
fun getJumpRecentBgColor(context: Context): Int =
    ChatUiKit.getColor(context, ChatSdkSettings.colorConfig?.windowComponents?.jumpRecentControlColor?.bgColor)
        ?: getResolvedColorToken(context, ColorToken.COLOR_SURFACE_PRIMARY)

/**
 * Reads only the outgoing section, since status icons are looked up there alone. A null state
 * returns null without touching the config. The when has no else branch, so any new DeliveryStatus
 * value needs its own branch here.
 */
fun getStatusIconColor(deliveryState: DeliveryStatus?): ColorData? =
    when(deliveryState) {
        DeliveryStatus.FAILED -> ChatSdkSettings.colorConfig?.messaging?.outgoingMessage?.statusIconColor?.failed
        DeliveryStatus.SENDING -> ChatSdkSettings.colorConfig?.messaging?.outgoingMessage?.statusIconColor?.sending
        DeliveryStatus.SENT -> ChatSdkSettings.colorConfig?.messaging?.outgoingMessage?.statusIconColor?.sent
        DeliveryStatus.DELIVERED -> ChatSdkSettings.colorConfig?.messaging?.outgoingMessage?.statusIconColor?.delivered
        DeliveryStatus.READ -> ChatSdkSettings.colorConfig?.messaging?.outgoingMessage?.statusIconColor?.read
        null -> null
    }

/**
 * Takes a Boolean instead of OwnerType: true selects the outgoing replyContainer and false the
 * incoming one. The other reply helpers below use the same convention.
 */
fun getReplyBgColor(isOutgoing: Boolean): ColorData? =
    if (isOutgoing) ChatSdkSettings.colorConfig?.messaging?.outgoingMessage?.replyContainer?.bgColor
    else ChatSdkSettings.colorConfig?.messaging?.incomingMessage?.replyContainer?.bgColor

/**
 * Unlike the neighbouring reply helpers, this color sits directly on the message section and not
 * under replyContainer.
 */
fun getVerticalSeparatorColor(isOutgoing: Boolean): ColorData? =
    if (isOutgoing) ChatSdkSettings.colorConfig?.messaging?.outgoingMessage?.verticalSeparatorColor
    else ChatSdkSettings.colorConfig?.messaging?.incomingMessage?.verticalSeparatorColor

fun getReplyHorizontalSeparatorColor(isOutgoing: Boolean): ColorData? =
    if (isOutgoing) ChatSdkSettings.colorConfig?.messaging?.outgoingMessage?.replyContainer?.horizontalSeparatorColor
    else ChatSdkSettings.colorConfig?.messaging?.incomingMessage?.replyContainer?.horizontalSeparatorColor

fun getReplyUsernameColor(isOutgoing: Boolean): ColorData? =
    if (isOutgoing) ChatSdkSettings.colorConfig?.messaging?.outgoingMessage?.replyContainer?.usernameColor
    else ChatSdkSettings.colorConfig?.messaging?.incomingMessage?.replyContainer?.usernameColor

fun getReplyTextColor(isOutgoing: Boolean): ColorData? =
    if (isOutgoing) ChatSdkSettings.colorConfig?.messaging?.outgoingMessage?.replyContainer?.textColor
    else ChatSdkSettings.colorConfig?.messaging?.incomingMessage?.replyContainer?.textColor

/**
 * The non-receiver branch delegates to getOutgoingBorderColor, so both return the same value for
 * outgoing messages.
 */
fun getBorderColor(owner: OwnerType): ColorData? =
    if (owner == OwnerType.RECEIVER) ChatSdkSettings.colorConfig?.messaging?.incomingMessage?.borderColor
    else getOutgoingBorderColor()

fun getOutgoingBgColor(): ColorData? =
    ChatSdkSettings.colorConfig?.messaging?.outgoingMessage?.bgColor


fun getOutgoingBorderColor(): ColorData? =
    ChatSdkSettings.colorConfig?.messaging?.outgoingMessage?.borderColor


fun getLinkAttributesColor(owner: OwnerType): ColorData? =
    if (owner == OwnerType.RECEIVER) ChatSdkSettings.colorConfig?.messaging?.incomingMessage?.linkAttributesColor
    else getOutgoingLinkAttributesColor()


fun getOutgoingLinkAttributesColor(): ColorData? =
    ChatSdkSettings.colorConfig?.messaging?.outgoingMessage?.linkAttributesColor

fun getTextColor(owner: OwnerType): ColorData? =
    if (owner == OwnerType.RECEIVER) ChatSdkSettings.colorConfig?.messaging?.incomingMessage?.textColor
    else getOutgoingTextColor()


fun getOutgoingTextColor(): ColorData? =
    ChatSdkSettings.colorConfig?.messaging?.outgoingMessage?.textColor


fun getUnsupportedTextColor(owner: OwnerType): ColorData? =
    if (owner == OwnerType.RECEIVER) ChatSdkSettings.colorConfig?.messaging?.incomingMessage?.unsupportedTextColor
    else ChatSdkSettings.colorConfig?.messaging?.outgoingMessage?.unsupportedTextColor

/**
 * System messages have a single config section, so there is no direction parameter.
 */
fun getSystemMessageTextColor(): ColorData? =
    ChatSdkSettings.colorConfig?.messaging?.systemMessage?.textColor

fun getSystemMessageLinksColor(): ColorData? =
    ChatSdkSettings.colorConfig?.messaging?.systemMessage?.linksColor

fun getIncomingUsernameColor(): ColorData? =
    ChatSdkSettings.colorConfig?.messaging?.incomingMessage?.usernameColor


fun getOutgoingUsernameColor(): ColorData? =
    ChatSdkSettings.colorConfig?.messaging?.outgoingMessage?.usernameColor

/**
 * Same pattern as the jump-recent colors: the configured banner icon color is used if it resolves,
 * and the sushi_white resource otherwise.
 */
fun getPermissionIconColor(context: Context): Int =
    ChatUiKit.getColor(context, ChatSdkSettings.colorConfig?.windowComponents?.permissionBanner?.iconColor)
        ?: ChatUiKit.getColor(context, R.color.sushi_white)

fun getPermissionTextColor(): ColorData? =
    ChatSdkSettings.colorConfig?.windowComponents?.permissionBanner?.textColor

val errorBannerBgColor: ColorData? get() =
    ChatSdkSettings.colorConfig?.windowComponents?.errorBannerColor?.bgColor

val errorBannerTitleColor: ColorData? get() =
    ChatSdkSettings.colorConfig?.windowComponents?.errorBannerColor?.titleColor

/**
 * This helper does not read ChatSdkSettings.colorConfig. It goes through
 * NavigationHelper.getMessageColor, keyed by the BUBBLE_BG path with the flag set to false.
 */
fun getBubbleBgColor(): ColorData? =
    NavigationHelper.getMessageColor(PathTypes.BUBBLE_BG.path, false)

/**
 * The chat-wide accent color, used where a screen has no color of its own in the config.
 */
fun getGlobalColorConfig(): ColorData? =
    ChatSdkSettings.colorConfig?.accentColor
}
