/*
 * A snippet that only groups other snippets on one background.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.ColorData
import java.io.Serializable

data class BlankCanvasData(
    @SerializedName("items")
    val items: List<ChatSnippetResponseData>? = null,
    @SerializedName("bg_color")
    val bgColor: ColorData? = null
) : Serializable
