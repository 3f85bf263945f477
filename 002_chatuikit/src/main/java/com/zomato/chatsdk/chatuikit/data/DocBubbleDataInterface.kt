package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData

interface DocBubbleDataInterface : MediaBubbleDataInterface {
    val docMediaData: MediaMetaData?

    /**
     * Reports the flag last set; the other properties here may be null.
     */
    var isDownloading: Boolean

    val progressColorData: ColorData?

    val icon: ImageData?

    val displayFileName: TextData?
}
