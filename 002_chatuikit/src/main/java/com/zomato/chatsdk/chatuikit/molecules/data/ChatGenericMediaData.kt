/*
 * Holds the mutable state of one media item in a list: its index and media type, an optional icon
 * and file name, download and processing flags, and the path and key that CacheBubbleData
 * requires.
 */
package com.zomato.chatsdk.chatuikit.molecules.data

import com.zomato.chatsdk.chatuikit.data.CacheBubbleData
import com.zomato.chatsdk.chatuikit.data.MediaMetaData
import com.zomato.chatsdk.chatuikit.helpers.MediaType
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData

data class ChatGenericMediaData(
    var index: String,
    var mediaType: MediaType,
    var icon: ImageData? = null,
    var fileName: String? = null,
    var isDownloading: Boolean,
    var defaultState: Boolean = false,
    override var path: String,
    override var key: String?,
    var mediaMetaData: MediaMetaData? = null,
    var isProcessed: Boolean = false
) : UniversalRvData, CacheBubbleData
