/*
 * Holds a local media file's id, URI string and nullable upload status as a Serializable value.
 */
package com.zomato.chatsdk.viewmodels.helpers

import com.zomato.chatsdk.chatuikit.data.MediaUploadStatus
import java.io.Serializable

class LocalMediaFile(
    val fileId: String,
    val uriString: String,
    val uploadStatus: MediaUploadStatus?
) : Serializable
