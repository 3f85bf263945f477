/*
 * One uploaded part of a file: the ETag its upload returned and its part number.
 */
package com.zomato.chatsdk.chatcorekit.network.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CompleteUploadedPart(
    @SerializedName("e_tag")
    val eTag: String,
    @SerializedName("part_number")
    val partNumber: Int
) : Serializable
