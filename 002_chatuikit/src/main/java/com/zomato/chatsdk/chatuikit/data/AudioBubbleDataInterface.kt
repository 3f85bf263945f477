/*
 * Extends the media bubble contract with a controls color, a mutable downloading flag and audio
 * metadata. Both overrides only delegate to the media bubble defaults.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.data.ColorData

interface AudioBubbleDataInterface : MediaBubbleDataInterface {
    val controlsColorData: ColorData?
    var isDownloading: Boolean
    val audioMetaData: MediaMetaData?

    override fun updateMessageBody(data: ChatCollectionData) {
        super.updateMessageBody(data)
    }

    override fun compareTo(other: ChatCollectionData): Int = super.compareTo(other)
}
