/*
 * Body of the call that starts a multipart upload for every listed file.
 */
package com.zomato.chatsdk.chatcorekit.network.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MediaFileBody(
    @SerializedName("files")
    val files: List<MediaFile>
) : Serializable
