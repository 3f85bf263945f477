/*
 * An attachment picker of a form: the buttons that pick from each source, how many files may be
 * added and the text shown past that, limits on videos (ms) and file size (bytes), the recording
 * sheet for audio, the files picked so far with their upload state (set on this side), and extra
 * data sent back with the answer. It holds an acceptable answer when files are picked and none
 * of them failed.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ChatInputAttachmentData(
    @SerializedName("selected_files")
    var selectedFiles: ArrayList<MediaFileUploadData>? = null,
    @SerializedName("max_upload_count")
    val maxUploadCount: Int? = null,
    @SerializedName("max_upload_count_breached_text")
    val maxUploadCountBreachedText: String? = null,
    @SerializedName("audio_config")
    val audioConfig: AudioAttachmentConfig? = null,
    @SerializedName("video_config")
    val videoConfig: VideoConfig? = null,
    @SerializedName("file_config")
    val fileConfig: FileConfig? = null,
    @SerializedName("attachment_buttons")
    val attachmentButtons: List<ActionButton>? = null,
    @SerializedName("meta_data")
    val metaData: MutableMap<String, Any?>? = null
) : Serializable, ChatInputFieldData {

    /** How many more files may be added when at most [maxCount] are allowed (never below 0). */
    fun getRemainingSelectableCount(maxCount: Int): Int = (maxCount - (selectedFiles?.size ?: 0)).coerceAtLeast(0)

    override fun isEmpty(): Boolean = selectedFiles.isNullOrEmpty()

    override fun isValid(): Boolean = !isEmpty() && selectedFiles.orEmpty().none {
        it.status == UploadStatus.FAILED || it.status == UploadStatus.PROCESSING_FAILED
    }

    data class VideoConfig(
        @SerializedName("min_duration")
        val minDuration: Long? = null,
        @SerializedName("max_duration")
        val maxDuration: Long? = null
    ) : Serializable

    data class FileConfig(
        @SerializedName("max_file_size_bytes")
        val maxFileSizeBytes: Long? = null
    ) : Serializable
}
