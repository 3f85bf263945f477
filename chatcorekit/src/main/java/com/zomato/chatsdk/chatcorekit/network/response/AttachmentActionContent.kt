/*
 * Content of an action that opens an attachment source: how to pick ("mic", "camera", "gallery",
 * "file") and which MIME types may be picked.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AttachmentActionContent(
    @SerializedName("upload_method")
    val uploadMethod: String? = null,
    @SerializedName("allowed_media_types")
    val allowedMediaTypes: List<String>? = null
) : Serializable
