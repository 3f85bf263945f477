/*
 * The header of a chat screen (also sent as a snippet payload): title, subtitle and picture, the
 * icons on the right with their actions, a tag, a button, a left icon, a background animation and
 * the corner radii.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.TagData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class ChatHeaderData(
    @SerializedName("title")
    val title: TextData? = null,
    @SerializedName("subtitle")
    val subtitle: TextData? = null,
    @SerializedName("profile_image")
    val profileImage: ImageData? = null,
    @SerializedName("right_icons")
    val rightIcons: List<RightIcon>? = null,
    @SerializedName("bottom_radius")
    val bottomRadius: Float? = null,
    @SerializedName("top_radius")
    val topRadius: Float? = null,
    @SerializedName("tag_data")
    val tagData: TagData? = null,
    @SerializedName("right_button")
    val rightButton: ButtonData? = null,
    @SerializedName("left_icon_data")
    val leftIconData: IconData? = null,
    @SerializedName("bg_lottie_data")
    val bgLottieData: ImageData? = null
) : Serializable {

    data class RightIcon(
        @SerializedName("icon")
        val icon: IconData? = null,
        @SerializedName("icon_action")
        val iconAction: ChatBaseAction? = null
    ) : Serializable
}
