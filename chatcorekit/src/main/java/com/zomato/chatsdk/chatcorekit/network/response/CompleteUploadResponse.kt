/*
 * The server's answer to finished uploads sent as a message: as for a sent message, plus where each
 * uploaded file now lives.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CompleteUploadResponse(
    @SerializedName("success")
    val success: Boolean? = null,
    @SerializedName("internal_message_id")
    val internalMessageId: String? = null,
    @SerializedName("session")
    val session: ChatSessionPubSubChannel? = null,
    @SerializedName("timestamp")
    val timestamp: Long? = null,
    @SerializedName("message")
    val message: MessageBody? = null,
    @SerializedName("files")
    val files: List<UploadedFile>? = null
) : Serializable {

    data class UploadedFile(
        @SerializedName("internal_message_id")
        val internalMessageId: String? = null,
        @SerializedName("url")
        val url: String? = null,
        @SerializedName("key")
        val key: String? = null
    ) : Serializable
}
