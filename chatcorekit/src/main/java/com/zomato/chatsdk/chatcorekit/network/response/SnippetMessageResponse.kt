/*
 * Content of a message made of snippets.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SnippetMessageResponse(
    @SerializedName("items")
    val items: List<ChatSnippetResponseData>? = null
) : Serializable
