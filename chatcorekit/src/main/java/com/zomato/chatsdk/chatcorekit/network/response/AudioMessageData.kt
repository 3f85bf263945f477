/*
 * Content of an audio message: where to download it, its media key and length, and a caption.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AudioMessageData(
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("caption")
    val caption: String? = null,
    @SerializedName("key")
    val key: String? = null,
    @SerializedName("audio_attributes")
    val audioAttributes: MediaAttributes? = null
) : Serializable
