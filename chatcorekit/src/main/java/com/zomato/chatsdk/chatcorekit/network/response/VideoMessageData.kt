/*
 * Content of a video message: where to download it, its media key, size and length, and a caption.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class VideoMessageData(
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("key")
    val key: String? = null,
    @SerializedName("caption")
    val caption: String? = null,
    @SerializedName("width")
    val width: Int? = null,
    @SerializedName("height")
    val height: Int? = null,
    @SerializedName("video_attributes")
    val videoAttributes: MediaAttributes? = null
) : Serializable
