/*
 * The document attachment source: whether it is offered, the MIME types it may pick, its icon and
 * label (read as icon_name), the picture in a document bubble, and whether received documents
 * download by themselves.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class DocAttachmentConfig(
    @SerializedName("is_enabled")
    val isEnabled: Boolean? = null,
    @SerializedName("allowed_media_types")
    val allowedMediaTypes: List<String>? = null,
    @SerializedName("icon")
    val icon: IconData? = null,
    @SerializedName("text")
    val text: TextData? = null,
    @SerializedName("bubble_image")
    val bubbleImage: ImageData? = null,
    @SerializedName("auto_download_enabled")
    val autoDownloadEnabled: Boolean? = null
) : Serializable {

    val icon_name: TextData?
        get() = text
}
