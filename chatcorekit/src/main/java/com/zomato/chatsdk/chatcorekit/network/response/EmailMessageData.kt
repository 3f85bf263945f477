/*
 * Content of an email message: its body as plain text or HTML ("text/plain", "text/html"), the
 * body without the quoted thread, and its attachments.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class EmailMessageData(
    @SerializedName("items")
    val items: List<EmailAttachment>? = null,
    @SerializedName("content_type")
    val contentType: String? = null,
    @SerializedName("content_without_reply_thread")
    val contentWithoutReplyThread: String? = null,
    @SerializedName("html_string")
    val htmlString: String? = null
) : Serializable {

    /** An attached file: its kind (IMAGE, VIDEO, PDF, TEXT, CSV, ...), name, media key and address. */
    data class EmailAttachment(
        @SerializedName("type")
        val type: String? = null,
        @SerializedName("file_name")
        val fileName: String? = null,
        @SerializedName("key")
        val key: String? = null,
        @SerializedName("url")
        val url: String? = null,
        @SerializedName("video_attributes")
        val videoAttributes: MediaAttributes? = null
    ) : Serializable
}
