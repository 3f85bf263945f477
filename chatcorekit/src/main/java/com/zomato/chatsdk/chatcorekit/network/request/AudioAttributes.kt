/*
 * Playback length of an uploaded audio or video message.
 */
package com.zomato.chatsdk.chatcorekit.network.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AudioAttributes(
    @SerializedName("duration")
    val duration: Int?
) : Serializable
