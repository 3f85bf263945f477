/*
 * The colours of one side's messages (incoming or outgoing) in a theme variation.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.ColorData
import java.io.Serializable

/**
 * Wraps one MessageLevelColorsData under a single key, so a reader must unwrap it and handle a
 * null at either level.
 */
data class MessageLevelThemingConfigs(
    @SerializedName("message_level_colors_data")
    val messageLevelColorsData: MessageLevelColorsData? = null
) : Serializable {

    /**
     * Four nullable colours for a bubble: its background, an accent, and the title and subtitle
     * text.
     */
    data class MessageLevelColorsData(
        @SerializedName("bubble_bg")
        val bubbleBg: ColorData? = null,
        @SerializedName("accent_color")
        val accentColor: ColorData? = null,
        @SerializedName("title_color")
        val titleColor: ColorData? = null,
        @SerializedName("sub_title_color")
        val subTitleColor: ColorData? = null
    ) : Serializable
}
