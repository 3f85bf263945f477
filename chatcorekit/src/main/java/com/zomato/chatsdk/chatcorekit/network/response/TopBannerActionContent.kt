/*
 * Content of an action that shows the info banner on top of the chat, or hides it ("hidden").
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class TopBannerActionContent(
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("title")
    val title: TextData? = null,
    @SerializedName("icon")
    val icon: IconData? = null,
    @SerializedName("image")
    val image: ImageData? = null,
    @SerializedName("background_color")
    val backgroundColor: ColorData? = null
) : Serializable
