/*
 * A circular countdown: the texts in its middle, the total and remaining time in seconds, its
 * colours while running and at the end, and how long the change to the end colours takes.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class TimerData(
    @SerializedName("middle_header_text")
    val middleHeaderText: TextData? = null,
    @SerializedName("middle_time_text")
    val middleTimeText: TextData? = null,
    @SerializedName("total_time")
    val totalTime: Int? = null,
    @SerializedName("remaining_time")
    val remainingTime: Int? = null,
    @SerializedName("track_color")
    val trackColor: ColorData? = null,
    @SerializedName("indicator_color")
    val indicatorColor: ColorData? = null,
    @SerializedName("bg_color")
    val bgColor: ColorData? = null,
    @SerializedName("end_track_color")
    val endTrackColor: ColorData? = null,
    @SerializedName("end_bg_color")
    val endBgColor: ColorData? = null,
    @SerializedName("transition_time")
    val transitionTime: Int? = null
) : Serializable
