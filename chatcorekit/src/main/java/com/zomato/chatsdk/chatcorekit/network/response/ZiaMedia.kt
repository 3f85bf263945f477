/*
 * The picture or video shown with a bot card or question. The class of media_content follows
 * content_type, as for messages: "image" gives ImageMessageData, "video" VideoMessageData.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@JsonAdapter(ZiaMedia.ContentAdapter::class)
data class ZiaMedia(
    @SerializedName("content_type")
    val contentType: String? = null,
    @SerializedName("media_content")
    var mediaContent: Any? = null
) : Serializable {

    internal class ContentAdapter : PolymorphicContentAdapterFactory<ZiaMedia>(ZiaMedia::class.java) {
        override fun resolve(gson: Gson, json: JsonObject, value: ZiaMedia) {
            val type = when (value.contentType) {
                MessageBody.CONTENT_TYPE_IMAGE -> ImageMessageData::class.java
                MessageBody.CONTENT_TYPE_VIDEO -> VideoMessageData::class.java
                else -> null
            }
            value.mediaContent = gson.parseAs(json.member("media_content"), type)
        }
    }
}
