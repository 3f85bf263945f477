/*
 * Content of a location message: the map image, the text with it and the coordinates.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LocationMessageData(
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("content")
    val content: String? = null,
    @SerializedName("latitude")
    val latitude: Double? = null,
    @SerializedName("longitude")
    val longitude: Double? = null
) : Serializable
