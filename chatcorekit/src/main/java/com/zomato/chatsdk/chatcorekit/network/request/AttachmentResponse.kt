/*
 * A form's answer to an attachment field: the field's metadata, the uploaded files and the answer
 * type ("media").
 */
package com.zomato.chatsdk.chatcorekit.network.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AttachmentResponse(
    @SerializedName("meta_data")
    val metaData: Map<String, Any?>,
    @SerializedName("files")
    val files: ArrayList<AttachmentFiles>,
    @SerializedName("type")
    val type: String
) : Serializable
