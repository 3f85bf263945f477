/*
 * Carries a queued media message: the media URI, caption, key, content type and media metadata,
 * plus the parent message id and a ttl under the JSON key TTL.
 */
package com.zomato.chatsdk.repositories.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zomato.chatsdk.chatsdk.StringSupplier
import com.zomato.chatsdk.chatuikit.data.MediaMetaData
import java.io.Serializable

/**
 * Unlike the other fields, processed defaults to false rather than null, so a freshly built item
 * counts as not yet processed.
 */
data class MediaMessageQueueData(
    @Expose
    @SerializedName("mediaUri")
    val mediaUri: String? = null,

    @Expose
    @SerializedName("caption")
    val caption: String? = null,

    @Expose
    @SerializedName("key")
    val key: String? = null,

    @Expose
    @SerializedName("contentType")
    val contentType: String? = null,

    @Expose
    @SerializedName("metadata")
    val metadata: MediaMetaData? = null,

    @Expose
    @SerializedName("associatedParentMessageId")
    val associatedParentMessageId: String? = null,

    @Expose
    @SerializedName("TTL")
    val ttl: Long? = null,

    @Expose
    @SerializedName("processed")
    val processed: Boolean? = false
) : StringSupplier, Serializable {
    override fun getValue(): String? {
        return associatedParentMessageId
    }
}
