/*
 * An attachment shortcut shown in the input box: its source ("camera", "gallery", "audio",
 * "location") and icon.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.IconData
import java.io.Serializable

data class PreviewIconConfig(
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("icon")
    val icon: IconData? = null
) : Serializable
