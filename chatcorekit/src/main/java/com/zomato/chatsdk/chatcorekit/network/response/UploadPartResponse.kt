/*
 * Where to upload each part of a file: one address per part number.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UploadPartResponse(
    @SerializedName("requests")
    val requests: List<PartRequest>? = null
) : Serializable {

    data class PartRequest(
        @SerializedName("part_number")
        val partNumber: Int? = null,
        @SerializedName("url")
        val url: String? = null
    ) : Serializable
}
