/*
 * A file picked in a form, kept on this side while it is prepared and uploaded: its id, upload
 * state, where it lies on the device, what the upload produced, and what is known of the file.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.chatsdk.chatcorekit.network.helpers.ChatCoreMediaMetadata
import com.zomato.chatsdk.chatcorekit.network.helpers.MediaUploadedData
import java.io.Serializable

data class MediaFileUploadData(
    @SerializedName("file_id")
    val fileId: String,
    @SerializedName("status")
    var status: UploadStatus,
    @SerializedName("uri_string")
    var uriString: String,
    @SerializedName("uploaded_data")
    var uploadedData: MediaUploadedData? = null
) : Serializable {

    @SerializedName("metadata")
    var metadata: ChatCoreMediaMetadata? = null
}
