/*
 * The chat's colours: accent and disabled controls, incoming, outgoing and system messages, the
 * photo picker, the window's parts (input box, reply bar, banners, jump-to-recent control) and
 * per-theme message colours.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.ColorData
import java.io.Serializable

/**
 * Every field is nullable and defaults to null, so a key missing from the JSON leaves that colour
 * null and readers must pick their own fallback. Message colours can arrive two ways: under
 * messaging for sender-based colours, or under customTheme as per-theme variations.
 */
data class ColorConfig(
    @SerializedName("accent_color")
    val accentColor: ColorData? = null,
    @SerializedName("disabled_control_state_color")
    val disabledControlStateColor: ColorData? = null,
    @SerializedName("messaging")
    val messaging: Messaging? = null,
    @SerializedName("photo_picker")
    val photoPicker: PhotoPicker? = null,
    @SerializedName("window_components")
    val windowComponents: WindowComponents? = null,
    @SerializedName("custom_theme")
    val customTheme: CustomTheme? = null
) : Serializable {

    /**
     * Incoming and outgoing messages share the MessageColors shape, while system messages use the
     * smaller SystemMessageColors, which has only background, link and text colours: no border,
     * status icon or reply colours.
     */
    data class Messaging(
        @SerializedName("incoming_message")
        val incomingMessage: MessageColors? = null,
        @SerializedName("outgoing_message")
        val outgoingMessage: MessageColors? = null,
        @SerializedName("system_message")
        val systemMessage: SystemMessageColors? = null
    ) : Serializable

    /**
     * Holds one bubble's colours. replyContainer colours the quoted message inside the bubble, and
     * statusIconColor gives one colour per delivery state. The JSON key reply_container is also
     * used in WindowComponents, but there it maps to a different type.
     */
    data class MessageColors(
        @SerializedName("bg_color")
        val bgColor: ColorData? = null,
        @SerializedName("border_color")
        val borderColor: ColorData? = null,
        @SerializedName("controls_color")
        val controlsColor: ColorData? = null,
        @SerializedName("link_attributes_color")
        val linkAttributesColor: ColorData? = null,
        @SerializedName("text_color")
        val textColor: ColorData? = null,
        @SerializedName("time_label_color")
        val timeLabelColor: ColorData? = null,
        @SerializedName("unsupported_text_color")
        val unsupportedTextColor: ColorData? = null,
        @SerializedName("username_color")
        val usernameColor: ColorData? = null,
        @SerializedName("vertical_separator_color")
        val verticalSeparatorColor: ColorData? = null,
        @SerializedName("reply_container")
        val replyContainer: MessageReplyContainerColors? = null,
        @SerializedName("status_icon_color")
        val statusIconColor: StatusIconColor? = null
    ) : Serializable

    /**
     * Colours the quoted-message block inside a bubble. WindowReplyContainerColors is the other
     * reply type: it has a cancel icon colour and no background or separator colour.
     */
    data class MessageReplyContainerColors(
        @SerializedName("bg_color")
        val bgColor: ColorData? = null,
        @SerializedName("horizontal_separator_color")
        val horizontalSeparatorColor: ColorData? = null,
        @SerializedName("text_color")
        val textColor: ColorData? = null,
        @SerializedName("username_color")
        val usernameColor: ColorData? = null
    ) : Serializable

    /** The colour of an outgoing message's status icon in each delivery state. */
    data class StatusIconColor(
        @SerializedName("delivered")
        val delivered: ColorData? = null,
        @SerializedName("failed")
        val failed: ColorData? = null,
        @SerializedName("read")
        val read: ColorData? = null,
        @SerializedName("sending")
        val sending: ColorData? = null,
        @SerializedName("sent")
        val sent: ColorData? = null
    ) : Serializable

    /**
     * The link colour is read from links_color, while MessageColors reads link_attributes_color,
     * so one JSON object does not fill the link colour of both types.
     */
    data class SystemMessageColors(
        @SerializedName("bg_color")
        val bgColor: ColorData? = null,
        @SerializedName("links_color")
        val linksColor: ColorData? = null,
        @SerializedName("text_color")
        val textColor: ColorData? = null
    ) : Serializable

    /**
     * Holds only two colours: the selection mark and the title of the selected album.
     */
    data class PhotoPicker(
        @SerializedName("selection_color")
        val selectionColor: ColorData? = null,
        @SerializedName("selected_album_title_color")
        val selectedAlbumTitleColor: ColorData? = null
    ) : Serializable

    /**
     * Each part of the window is its own nullable object, so leaving one out of the JSON nulls
     * only that part's colours and not the others.
     */
    data class WindowComponents(
        @SerializedName("message_input_box")
        val messageInputBox: MessageInputBoxColor? = null,
        @SerializedName("reply_container")
        val replyContainer: WindowReplyContainerColors? = null,
        @SerializedName("error_banner_color")
        val errorBannerColor: ErrorBannerColor? = null,
        @SerializedName("jump_recent_control_color")
        val jumpRecentControlColor: JumpRecentControlColor? = null,
        @SerializedName("permission_banner")
        val permissionBanner: PermissionBannerColors? = null
    ) : Serializable

    /**
     * Colours the reply bar above the input box. It has a cancel icon colour and no background,
     * unlike the in-bubble MessageReplyContainerColors.
     */
    data class WindowReplyContainerColors(
        @SerializedName("cancel_icon_color")
        val cancelIconColor: ColorData? = null,
        @SerializedName("text_color")
        val textColor: ColorData? = null,
        @SerializedName("username_color")
        val usernameColor: ColorData? = null
    ) : Serializable

    /**
     * Holds the error banner's background and title colours only.
     */
    data class ErrorBannerColor(
        @SerializedName("bg_color")
        val bgColor: ColorData? = null,
        @SerializedName("title_color")
        val titleColor: ColorData? = null
    ) : Serializable

    /**
     * The jump-to-recent control has a background, a border and a title colour.
     */
    data class JumpRecentControlColor(
        @SerializedName("bg_color")
        val bgColor: ColorData? = null,
        @SerializedName("border_color")
        val borderColor: ColorData? = null,
        @SerializedName("title_color")
        val titleColor: ColorData? = null
    ) : Serializable

    /**
     * The banner's bgColor and containerColor are separate fields, so the outer background and the
     * inner container can differ.
     */
    data class PermissionBannerColors(
        @SerializedName("bg_color")
        val bgColor: ColorData? = null,
        @SerializedName("container_color")
        val containerColor: ColorData? = null,
        @SerializedName("icon_color")
        val iconColor: ColorData? = null,
        @SerializedName("text_color")
        val textColor: ColorData? = null
    ) : Serializable

    /**
     * variations may be null or empty, and nothing here keeps each themeType unique, so choosing a
     * variation, or handling duplicates or none, is left to the code that reads it.
     */
    data class CustomTheme(
        @SerializedName("variations")
        val variations: List<ThemeVariation>? = null
    ) : Serializable

    /** The message colours of one theme (e.g. light or dark), named by [themeType]. */
    data class ThemeVariation(
        @SerializedName("theme_type")
        val themeType: String? = null,
        @SerializedName("theme_content")
        val themeContent: ThemeContent? = null
    ) : Serializable

    /**
     * Themed incoming and outgoing colours use MessageLevelThemingConfigs rather than
     * MessageColors. There is no system-message entry, unlike Messaging.
     */
    data class ThemeContent(
        @SerializedName("incoming_message")
        val incomingMessage: MessageLevelThemingConfigs? = null,
        @SerializedName("outgoing_message")
        val outgoingMessage: MessageLevelThemingConfigs? = null
    ) : Serializable
}
