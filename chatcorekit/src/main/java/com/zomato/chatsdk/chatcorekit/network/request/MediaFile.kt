/*
 * A file to upload: its storage key and MIME type. mediaUri, where the bytes are read from on this
 * device, is never sent.
 */
package com.zomato.chatsdk.chatcorekit.network.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class MediaFile(
    @SerializedName("key")
    val key: String?,
    @SerializedName("content_type")
    val contentType: String?
) : Serializable {

    @Transient
    @get:JvmName("getMediaUriProp")
    @set:JvmName("setMediaUriProp")
    var mediaUri: String? = null

    fun getMediaUri(): String? = mediaUri

    fun setMediaUri(mediaUri: String?) {
        this.mediaUri = mediaUri
    }
}
