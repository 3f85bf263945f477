/*
 * Content of a message about a call: who took part, how it went, its kind and picture.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class CallMessageResponse(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("bg_color")
    val bgColor: ColorData? = null,
    @SerializedName("participants")
    val participants: TextData? = null,
    @SerializedName("status")
    val status: TextData? = null,
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("image")
    val image: ImageData? = null
) : Serializable
