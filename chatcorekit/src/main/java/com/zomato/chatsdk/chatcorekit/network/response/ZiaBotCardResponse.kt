/*
 * Content of a bot card message: a header, segments of key/value rows or text, and an optional
 * picture or video.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class ZiaBotCardResponse(
    @SerializedName("header")
    val header: TextData? = null,
    @SerializedName("segments")
    val segments: List<ZiaBotCardSegmentResponse>? = null,
    @SerializedName("media")
    val media: ZiaMedia? = null
) : Serializable
