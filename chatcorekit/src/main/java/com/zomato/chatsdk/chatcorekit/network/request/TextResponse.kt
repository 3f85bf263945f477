/*
 * A form's answer to a text field: the field's metadata, the typed value and the answer type
 * ("text").
 */
package com.zomato.chatsdk.chatcorekit.network.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TextResponse(
    @SerializedName("meta_data")
    val metaData: Map<String, Any?>,
    @SerializedName("value")
    val value: String,
    @SerializedName("type")
    val type: String
) : Serializable
