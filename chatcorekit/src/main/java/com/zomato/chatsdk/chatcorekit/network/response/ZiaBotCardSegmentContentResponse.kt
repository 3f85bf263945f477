/*
 * The rows of a bot card segment: key/value texts, and the margin around them.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class ZiaBotCardSegmentContentResponse(
    @SerializedName("margin")
    val margin: String? = null,
    @SerializedName("items")
    val items: List<KeyValueItem>? = null
) : Serializable {

    data class KeyValueItem(
        @SerializedName("key")
        val key: TextData? = null,
        @SerializedName("value")
        val value: TextData? = null
    ) : Serializable
}
