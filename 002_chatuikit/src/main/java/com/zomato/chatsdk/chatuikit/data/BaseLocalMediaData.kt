/*
 * Sets the common shape of local media items in recycler lists; holders can reassign only uri and
 * uploadStatus.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData

interface BaseLocalMediaData : UniversalRvData {
    val mediaType: LocalMediaType
    val fileId: String
    var uri: String
    val duration: Long
    val fileName: TextData?
    val isSelected: Boolean
    var uploadStatus: MediaUploadStatus?
}
