/*
 * What is known about a media file picked, recorded or received: paths, name, dates, size,
 * dimensions, location, duration. The snake_case names are the keys it is stored and logged with.
 */
package com.zomato.chatsdk.chatuikit.data

import java.io.Serializable

/**
 * Everything is mutable because the file is described step by step (resolver columns, EXIF,
 * transcoding). fileName is the display name a file starts with when no resolver row gives one.
 * duration is in milliseconds, size in bytes, created_at and modified_at in epoch milliseconds.
 */
class MediaMetaData(
    var duration: Int? = null,
    var size: Long? = null,
    fileName: String? = null
) : Serializable {
    var image_path: String? = null
    var output_image_path: String? = null
    var display_name: String? = fileName
    var created_at: Long? = null
    var modified_at: Long? = null
    var width: Int? = null
    var height: Int? = null
    var latitude: Double? = null
    var longitude: Double? = null
    var source: String? = null
    var mediaKey: String? = null
    var mediaType: LocalMediaType? = null
    var processed: Boolean? = null
}
