/*
 * Content of an action that opens one media picker: the first enabled source among audio, camera,
 * library, pdf and documents, and whether a caption may be added.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SelectMediaActionContent(
    @SerializedName("select_media_content")
    val selectMediaContent: SelectMediaContent? = null
) : Serializable {

    data class SelectMediaContent(
        @SerializedName("audio_config")
        val audioConfig: AudioAttachmentConfig? = null,
        @SerializedName("camera_config")
        val cameraConfig: AttachmentIconConfig? = null,
        @SerializedName("library_config")
        val libraryConfig: AttachmentIconConfig? = null,
        @SerializedName("pdf_attachment_config")
        val pdfAttachmentConfig: PdfAttachmentConfig? = null,
        @SerializedName("document_attachment_config")
        val documentAttachmentConfig: DocAttachmentConfig? = null,
        @SerializedName("caption_allowed")
        val captionAllowed: Boolean? = null
    ) : Serializable

    enum class MediaTypes {
        audio,
        camera,
        gallery,
        pdf,
        doc,
        unknown
    }
}
