/*
 * The colours of the message input box.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.ColorData
import java.io.Serializable

/**
 * Ten nullable ColorData slots for the input area: the bar's background, the field's background,
 * typed text, placeholder and cursor, plus the left, right and preview icons, with separate
 * colours for the left and right icons' texts. A slot missing from the JSON stays null, and this
 * class picks no fallback.
 */
data class MessageInputBoxColor(
    @SerializedName("place_holder_color")
    val placeHolderColor: ColorData? = null,
    @SerializedName("text_color")
    val textColor: ColorData? = null,
    @SerializedName("bg_color")
    val bgColor: ColorData? = null,
    @SerializedName("input_bg_color")
    val inputBgColor: ColorData? = null,
    @SerializedName("left_icon_color")
    val leftIconColor: ColorData? = null,
    @SerializedName("right_icon_color")
    val rightIconColor: ColorData? = null,
    @SerializedName("preview_icon_color")
    val previewIconColor: ColorData? = null,
    @SerializedName("left_icon_text_color")
    val leftIconTextColor: ColorData? = null,
    @SerializedName("right_icon_text_color")
    val rightIconTextColor: ColorData? = null,
    @SerializedName("cursor_color")
    val cursorColor: ColorData? = null
) : Serializable
