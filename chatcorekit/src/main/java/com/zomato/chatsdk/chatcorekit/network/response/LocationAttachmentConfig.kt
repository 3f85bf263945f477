/*
 * The location attachment source: whether it is offered, its icon and label (read as icon_name),
 * and the texts and button of the share-location screen.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class LocationAttachmentConfig(
    @SerializedName("is_enabled")
    val isEnabled: Boolean? = null,
    @SerializedName("icon")
    val icon: IconData? = null,
    @SerializedName("text")
    val text: TextData? = null,
    @SerializedName("share_location_data")
    val shareLocationData: ShareLocationData? = null
) : Serializable {

    val icon_name: TextData?
        get() = text

    data class ShareLocationData(
        @SerializedName("button")
        val button: ButtonData? = null,
        @SerializedName("title")
        val title: TextData? = null,
        @SerializedName("placeholder_text")
        val placeholderText: TextData? = null
    ) : Serializable
}
