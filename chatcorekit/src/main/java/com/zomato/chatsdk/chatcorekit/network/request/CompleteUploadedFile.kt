/*
 * One finished upload as a media message reports it: the conversation and sender, the storage key
 * and caption, the size, the upload id with its parts, the content type code, the media's metadata,
 * the replied-to message, per-type attributes, the file name and the group the message belongs to.
 */
package com.zomato.chatsdk.chatcorekit.network.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CompleteUploadedFile(
    @SerializedName("conversation_id")
    val conversationId: String,
    @SerializedName("user_id")
    val userId: String,
    @SerializedName("key")
    val key: String,
    @SerializedName("text")
    val text: String?,
    @SerializedName("width")
    val width: Int,
    @SerializedName("height")
    val height: Int,
    @SerializedName("upload_id")
    val uploadId: String,
    @SerializedName("parts")
    val parts: ArrayList<CompleteUploadedPart>,
    @SerializedName("content_type")
    val contentType: Int,
    /** The UI kit's media metadata; kept untyped so the core kit does not depend on the UI kit. */
    @SerializedName("media_meta_data")
    val mediaMetaData: Any?,
    @SerializedName("parent")
    val parent: ParentMessageRequest?,
    @SerializedName("audio_attributes")
    val audioAttributes: AudioAttributes?,
    @SerializedName("video_attributes")
    val videoAttributes: AudioAttributes?,
    @SerializedName("pdf_attributes")
    val pdfAttributes: PDFAttributes?,
    @SerializedName("file_name")
    val fileName: String?,
    @SerializedName("group_id")
    val groupId: Int?
) : Serializable
