/*
 * What the core kit keeps about a picked media file (the same facts as the UI kit's media
 * metadata, so the core kit needs no UI types): size, the original and processed paths, times,
 * place, dimensions, shown name, playback length and where it came from.
 */
package com.zomato.chatsdk.chatcorekit.network.helpers

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ChatCoreMediaMetadata(
    @SerializedName("size")
    val size: Long? = null,
    @SerializedName("image_path")
    val imagePath: String? = null,
    @SerializedName("output_image_path")
    val outputImagePath: String? = null,
    @SerializedName("created_at")
    val createdAt: Long? = null,
    @SerializedName("modified_at")
    val modifiedAt: Long? = null,
    @SerializedName("latitude")
    val latitude: Double? = null,
    @SerializedName("longitude")
    val longitude: Double? = null,
    @SerializedName("height")
    val height: Int? = null,
    @SerializedName("width")
    val width: Int? = null,
    @SerializedName("display_name")
    val displayName: String? = null,
    @SerializedName("duration")
    val duration: Int? = null,
    @SerializedName("source")
    val source: String? = null
) : Serializable
