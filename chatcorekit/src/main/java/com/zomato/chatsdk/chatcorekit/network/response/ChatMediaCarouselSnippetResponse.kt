/*
 * A card of a media carousel: its picture, button, the rows listed under it and its colour.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.image.ImageData
import java.io.Serializable

data class ChatMediaCarouselSnippetResponse(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("button")
    val button: ButtonData? = null,
    @SerializedName("image")
    val image: ImageData? = null,
    @SerializedName("listing_snippets")
    val listingSnippets: List<ChatStaticListingItemSnippetResponse>? = null,
    @SerializedName("snippet_bg_color")
    val snippetBgColor: ColorData? = null
) : Serializable
