/*
 * A header row of the item selection page: icon, title, subtitle and colour.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class ItemHeaderResponseData(
    @SerializedName("left_icon")
    val leftIcon: IconData? = null,
    @SerializedName("title")
    val title: TextData? = null,
    @SerializedName("subtitle")
    val subtitle: TextData? = null,
    @SerializedName("bg_color")
    val bgColor: ColorData? = null
) : Serializable
