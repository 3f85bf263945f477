/*
 * Content of an action that opens the item selection page: its header and the params the page is
 * fetched with.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class ItemSelectionV2ChatAction(
    @SerializedName("page_header")
    val pageHeader: TextData? = null,
    @SerializedName("api_params")
    val apiParams: HashMap<String, String>? = null
) : Serializable
