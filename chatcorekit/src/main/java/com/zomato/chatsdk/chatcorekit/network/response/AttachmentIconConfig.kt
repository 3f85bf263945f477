/*
 * An attachment source (camera, library, contact) in the attach menu: whether it is offered, the
 * MIME types it may pick, its icon and its label. The label is read as icon_name.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class AttachmentIconConfig(
    @SerializedName("allowed_media_types")
    val allowedMediaTypes: List<String>? = null,
    @SerializedName("is_enabled")
    val isEnabled: Boolean? = null,
    @SerializedName("icon")
    val icon: IconData? = null,
    @SerializedName("text")
    val text: TextData? = null
) : Serializable {

    val icon_name: TextData?
        get() = text
}
