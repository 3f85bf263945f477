/*
 * A page of an interactive journey: its header snippet, its snippets, and the ids of the journey,
 * the journey variable and the page.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DynamicNodeContent(
    @SerializedName("header")
    val header: ChatSnippetResponseData? = null,
    @SerializedName("items")
    val items: List<ChatSnippetResponseData>? = null,
    @SerializedName("journey_id")
    val journeyId: String? = null,
    @SerializedName("journey_variable_id")
    val journeyVariableId: String? = null,
    @SerializedName("page_id")
    val pageId: String? = null
) : Serializable
