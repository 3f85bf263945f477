/*
 * A map image of a place: whether one was made, and its address.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LocationImageResponse(
    @SerializedName("success")
    val success: Boolean? = null,
    @SerializedName("url")
    val url: String? = null
) : Serializable
