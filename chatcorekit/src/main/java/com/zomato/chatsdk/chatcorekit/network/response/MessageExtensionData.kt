/*
 * A strip attached to a message bubble: its title, colour and kind.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class MessageExtensionData(
    @SerializedName("title_data")
    val titleData: TextData? = null,
    @SerializedName("bg_color")
    val bgColor: ColorData? = null,
    @SerializedName("message_extension_type")
    val messageExtensionType: String? = null
) : Serializable
