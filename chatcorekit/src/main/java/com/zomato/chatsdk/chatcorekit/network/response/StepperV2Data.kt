/*
 * An item of the item selection page that the user picks a count of: its lines, price, picture,
 * tag and colours, and the stepper action that holds the count.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.TagData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class StepperV2Data(
    @SerializedName("action")
    val action: ChatBaseAction? = null,
    @SerializedName("labels")
    val labels: List<TextData>? = null,
    @SerializedName("price")
    val price: TextData? = null,
    @SerializedName("image")
    val image: ImageData? = null,
    @SerializedName("tag")
    val tag: TagData? = null,
    @SerializedName("bottom_text")
    val bottomText: TextData? = null,
    @SerializedName("should_hide_image_border")
    val shouldHideImageBorder: Boolean? = null,
    @SerializedName("bg_color")
    val bgColor: ColorData? = null
) : Serializable
