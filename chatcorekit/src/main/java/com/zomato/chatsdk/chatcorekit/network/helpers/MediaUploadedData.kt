/*
 * One file whose multipart upload finished: its upload id, the uploaded parts with their ETags,
 * the MIME type and the storage key.
 */
package com.zomato.chatsdk.chatcorekit.network.helpers

import com.google.gson.annotations.SerializedName
import com.zomato.chatsdk.chatcorekit.network.request.CompleteUploadedPart
import java.io.Serializable

data class MediaUploadedData(
    @SerializedName("upload_id")
    val uploadId: String,
    @SerializedName("parts")
    val parts: ArrayList<CompleteUploadedPart>,
    @SerializedName("content_type")
    val contentType: String,
    @SerializedName("key")
    val key: String
) : Serializable {

    /** The parts under the name readers use. */
    val uploadedParts: ArrayList<CompleteUploadedPart>
        get() = parts
}
