/*
 * Content of an image message: where to download it, its media key and size, and a caption.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ImageMessageData(
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("key")
    val key: String? = null,
    @SerializedName("caption")
    val caption: String? = null,
    @SerializedName("width")
    val width: Int? = null,
    @SerializedName("height")
    val height: Int? = null
) : Serializable
