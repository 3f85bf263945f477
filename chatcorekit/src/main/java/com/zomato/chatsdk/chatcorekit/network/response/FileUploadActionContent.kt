/*
 * Content of an action that asks for photos or videos: from the gallery ("gallery") or the camera,
 * how many, of which MIME types and video lengths (ms), and the pill that asked. uploadCount is
 * set on this side to the number actually picked.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FileUploadActionContent(
    @SerializedName("upload_method")
    val uploadMethod: String? = null,
    @SerializedName("min_upload_count")
    val minUploadCount: Int? = null,
    @SerializedName("max_upload_count")
    val maxUploadCount: Int? = null,
    @SerializedName("pill_id")
    val pillId: Int? = null,
    @SerializedName("media_types")
    val mediaTypes: List<String>? = null,
    @SerializedName("max_duration")
    val maxDuration: Long? = null,
    @SerializedName("min_duration")
    val minDuration: Long? = null,
    @SerializedName("upload_count")
    var uploadCount: Int? = null
) : Serializable
