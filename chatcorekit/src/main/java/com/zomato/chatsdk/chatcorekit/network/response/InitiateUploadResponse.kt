/*
 * The server's answer to starting multipart uploads: for each file key, the id of its upload.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class InitiateUploadResponse(
    @SerializedName("files_list")
    val filesList: List<InitiatedFile>? = null
) : Serializable {

    data class InitiatedFile(
        @SerializedName("key")
        val key: String? = null,
        @SerializedName("upload_id")
        val uploadID: String? = null
    ) : Serializable
}
