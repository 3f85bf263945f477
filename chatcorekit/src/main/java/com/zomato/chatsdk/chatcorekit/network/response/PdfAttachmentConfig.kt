/*
 * The PDF attachment source: whether it is offered, its icon, the picture in a PDF bubble, whether
 * received PDFs download by themselves, the MIME types it may pick, and its label (read as
 * iconName).
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class PdfAttachmentConfig(
    @SerializedName("is_enabled")
    val isEnabled: Boolean? = null,
    @SerializedName("icon")
    val icon: IconData? = null,
    @SerializedName("bubble_image")
    val bubbleImage: ImageData? = null,
    @SerializedName("auto_download_enabled")
    val autoDownloadEnabled: Boolean? = null,
    @SerializedName("allowed_media_types")
    val allowedMediaTypes: List<String>? = null,
    @SerializedName("text")
    val text: TextData? = null
) : Serializable {

    val iconName: TextData?
        get() = text
}
