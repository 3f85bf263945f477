/*
 * Content of an action (or part of a session) that shows a banner at the bottom of the chat,
 * first in its current state and, once that has been shown (e.g. its timer ran out), in its end
 * state.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.config.SpacingConfigData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class CustomBottomBannerData(
    @SerializedName("visible")
    val visible: Boolean? = null,
    @SerializedName("current_state")
    val currentState: BannerState? = null,
    @SerializedName("end_state")
    val endState: BannerState? = null
) : Serializable {

    data class BannerState(
        @SerializedName("bg_color")
        val bgColor: ColorData? = null,
        @SerializedName("title")
        val title: TextData? = null,
        @SerializedName("subtitle")
        val subtitle: TextData? = null,
        @SerializedName("left_image")
        val leftImage: ImageData? = null,
        @SerializedName("timer")
        val timer: TimerData? = null,
        @SerializedName("bottom_image")
        val bottomImage: ImageData? = null,
        @SerializedName("spacing_config_data")
        val spacingConfigData: SpacingConfigData? = null
    ) : Serializable
}
