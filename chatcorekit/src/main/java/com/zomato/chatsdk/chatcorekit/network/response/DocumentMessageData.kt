/*
 * Content of a document message: where to download it, its media key, size in bytes and the name
 * to show, and a caption.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DocumentMessageData(
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("caption")
    val caption: String? = null,
    @SerializedName("key")
    val key: String? = null,
    @SerializedName("metadata")
    val metadata: DocumentMetadata? = null,
    @SerializedName("document_attributes")
    val documentAttributes: DocumentAttributes? = null
) : Serializable {

    data class DocumentMetadata(
        @SerializedName("size")
        val size: Long? = null
    ) : Serializable

    data class DocumentAttributes(
        @SerializedName("display_file_name")
        val displayFileName: String? = null
    ) : Serializable
}
