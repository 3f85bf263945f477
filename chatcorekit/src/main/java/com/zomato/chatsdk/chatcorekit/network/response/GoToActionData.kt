/*
 * Content of an action that opens (or refreshes) a listing page of a journey: its ids, colour,
 * header, banner, footer and snippets.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.ColorData
import java.io.Serializable

data class GoToActionData(
    @SerializedName("journey_id")
    val journeyId: String? = null,
    @SerializedName("page_id")
    val pageId: String? = null,
    @SerializedName("bg_color")
    val bgColor: ColorData? = null,
    @SerializedName("header_data")
    val headerData: ChatSnippetResponseData? = null,
    @SerializedName("banner")
    val banner: ChatSnippetResponseData? = null,
    @SerializedName("footer")
    val footer: ChatSnippetResponseData? = null,
    @SerializedName("items")
    val items: List<ChatSnippetResponseData>? = null
) : Serializable
