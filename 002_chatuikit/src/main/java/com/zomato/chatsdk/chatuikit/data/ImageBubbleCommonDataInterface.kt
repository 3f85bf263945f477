/*
 * Declares the image, network state, download flag, media metadata, location, key and media-type
 * properties shared by image chat bubbles, on top of BaseBubbleData.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.data.image.ImageData

interface ImageBubbleCommonDataInterface : BaseBubbleData {
    var image: ImageData
    val imageNetworkState: ImageNetworkState
    var shouldDownload: Boolean?
    val imageBubbleMetaData: MediaMetaData?
    val locationLatitude: Double?
    val locationLongitude: Double?
    val key: String?
    val localMediaType: LocalMediaType
    var processed: Boolean
}
