/*
 * A form's answer to a radio button field: the field's metadata, the chosen value and the answer
 * type.
 */
package com.zomato.chatsdk.chatcorekit.network.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RadioButtonResponse(
    @SerializedName("meta_data")
    val metaData: Map<String, Any?>,
    @SerializedName("value")
    val value: String,
    @SerializedName("type")
    val type: String
) : Serializable
