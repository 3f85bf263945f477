package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData

interface DocBubbleDataInterface : MediaBubbleDataInterface {
    fun getDocMediaData(): MediaMetaData?

    fun setDownloading(isDownloading: Boolean)

    /**
     * Reports the flag last passed to setDownloading; the getters here may return null.
     */
    fun isDownloading(): Boolean

    fun getProgressColorData(): ColorData?

    fun getIcon(): ImageData?

    fun getDisplayFileName(): TextData?
}
