package com.zomato.chatsdk.chatuikit.data

import java.io.Serializable

/**
 * Data kept for a message whose video needs compression.
 *
 * @property key the key under which this compression request was made
 */
data class VideoCompressionData(
    val key: String,
    val mediaMetaData: MediaMetaData,
    val messageId: String? = null
) : Serializable
