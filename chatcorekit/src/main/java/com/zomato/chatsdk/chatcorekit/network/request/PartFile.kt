/*
 * One part of a multipart upload to get an upload address for: the file's key, the part number,
 * the upload id and the part's length in bytes.
 */
package com.zomato.chatsdk.chatcorekit.network.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PartFile(
    @SerializedName("key")
    val key: String,
    @SerializedName("part_number")
    val partNumber: Int,
    @SerializedName("upload_id")
    val uploadId: String,
    @SerializedName("content_length")
    val contentLength: Int
) : Serializable
