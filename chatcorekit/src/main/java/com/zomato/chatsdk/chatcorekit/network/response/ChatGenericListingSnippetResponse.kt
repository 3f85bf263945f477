/*
 * A listing snippet: snippets in a card, with the card's and the page's colours.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.ColorData
import java.io.Serializable

data class ChatGenericListingSnippetResponse(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("items")
    val items: List<ChatSnippetResponseData>? = null,
    @SerializedName("snippet_bg_color")
    val snippetBgColor: ColorData? = null,
    @SerializedName("bg_color")
    val bgColor: ColorData? = null
) : Serializable
