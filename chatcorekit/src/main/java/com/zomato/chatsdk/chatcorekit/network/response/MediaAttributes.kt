/*
 * How long an audio or video file plays, in seconds.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MediaAttributes(
    @SerializedName("duration")
    val duration: Int? = null
) : Serializable
