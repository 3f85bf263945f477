/*
 * One segment of a bot card: its type, and its content, a text (type "text") or rows of
 * key/value pairs (any other type).
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

@JsonAdapter(ZiaBotCardSegmentResponse.ContentAdapter::class)
data class ZiaBotCardSegmentResponse(
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("content")
    var content: Any? = null
) : Serializable {

    internal class ContentAdapter : PolymorphicContentAdapterFactory<ZiaBotCardSegmentResponse>(ZiaBotCardSegmentResponse::class.java) {
        override fun resolve(gson: Gson, json: JsonObject, value: ZiaBotCardSegmentResponse) {
            val type = if (value.type == SEGMENT_TYPE_TEXT) TextData::class.java else ZiaBotCardSegmentContentResponse::class.java
            value.content = gson.parseAs(json.member("content"), type)
        }
    }

    companion object {
        const val SEGMENT_TYPE_TEXT = "text"
    }
}
