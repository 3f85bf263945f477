/*
 * Where a form's file stands: being prepared on the device (PROCESSING, PROCESSING_FAILED), being
 * uploaded (UPLOADING), uploaded (COMPLETED, SUCCESS) or failed (FAILED).
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName

enum class UploadStatus {
    @SerializedName("uploading")
    UPLOADING,

    @SerializedName("completed")
    COMPLETED,

    @SerializedName("failed")
    FAILED,

    @SerializedName("processing")
    PROCESSING,

    @SerializedName("success")
    SUCCESS,

    @SerializedName("processing_failed")
    PROCESSING_FAILED
}
