/*
 * Carries a queued location message: map image, coordinates, caption, parent message id and a ttl
 * stored under the JSON key TTL, with every field nullable and defaulting to null.
 */
package com.zomato.chatsdk.repositories.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zomato.chatsdk.chatsdk.StringSupplier
import java.io.Serializable

data class LocationMessageQueueData(
    @Expose
    @SerializedName("imageUrl")
    val imageUrl: String? = null,

    @Expose
    @SerializedName("latitude")
    val latitude: Double? = null,

    @Expose
    @SerializedName("longitude")
    val longitude: Double? = null,

    @Expose
    @SerializedName("caption")
    val caption: String? = null,

    @Expose
    @SerializedName("associatedParentMessageId")
    val associatedParentMessageId: String? = null,

    @Expose
    @SerializedName("TTL")
    val ttl: Long? = null
) : StringSupplier, Serializable {
    /**
     * Supplies the parent message id as this item's value, null when none was given.
     */
    override fun getValue(): String? {
        return associatedParentMessageId
    }
}
