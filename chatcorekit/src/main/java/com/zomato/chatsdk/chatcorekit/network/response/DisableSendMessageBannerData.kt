/*
 * A banner over the input (sending blocked, a message failed): its priority among banners, title,
 * icon, button and colour, and how long it stays (ms).
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class DisableSendMessageBannerData(
    @SerializedName("priority")
    val priority: Int? = null,
    @SerializedName("right_button")
    val rightButton: ButtonData? = null,
    @SerializedName("title")
    val title: TextData? = null,
    @SerializedName("left_icon")
    val leftIcon: IconData? = null,
    @SerializedName("bg_color")
    val bgColor: ColorData? = null,
    @SerializedName("ttl")
    val ttl: Long? = null
) : Serializable
