/*
 * One uploaded file as a form's attachment field answers with it: the storage key, the uploaded
 * parts, the upload id, the MIME type and the file's metadata.
 */
package com.zomato.chatsdk.chatcorekit.network.request

import com.google.gson.annotations.SerializedName
import com.zomato.chatsdk.chatcorekit.network.helpers.ChatCoreMediaMetadata
import java.io.Serializable

data class AttachmentFiles(
    @SerializedName("key")
    val key: String,
    @SerializedName("uploaded_parts")
    val uploadedParts: List<CompleteUploadedPart>?,
    @SerializedName("upload_id")
    val uploadId: String,
    @SerializedName("content_type")
    val contentType: String,
    @SerializedName("metadata")
    val metadata: ChatCoreMediaMetadata?
) : Serializable
