/*
 * A row of a static listing: title and subtitle on the left, a text on the right, and a colour.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class ChatStaticListingItemSnippetResponse(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("title_data")
    val titleData: TextData? = null,
    @SerializedName("subtitle_data")
    val subtitleData: TextData? = null,
    @SerializedName("right_text")
    val rightText: TextData? = null,
    @SerializedName("snippet_bg_color")
    val snippetBgColor: ColorData? = null
) : Serializable
