/*
 * A count of unread messages with the colours of its badge.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.ColorData
import java.io.Serializable

data class UnreadMessageCount(
    @SerializedName("count")
    val count: Int? = null,
    @SerializedName("color")
    val color: ColorData? = null,
    @SerializedName("bg_color")
    val bgColor: ColorData? = null
) : Serializable
