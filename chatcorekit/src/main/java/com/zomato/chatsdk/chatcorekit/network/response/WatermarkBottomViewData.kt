/*
 * The watermark under the chat: its text, picture and background colour.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

/**
 * A plain Gson model with no custom adapter: each snake_case key (label, image_data,
 * bg_color_data) maps to its field, and any key left out of the JSON leaves that field null.
 */
data class WatermarkBottomViewData(
    @SerializedName("label")
    val label: TextData? = null,
    @SerializedName("image_data")
    val imageData: ImageData? = null,
    @SerializedName("bg_color_data")
    val bgColorData: ColorData? = null
) : Serializable
