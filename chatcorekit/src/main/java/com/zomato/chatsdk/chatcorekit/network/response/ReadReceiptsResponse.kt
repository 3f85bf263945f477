/*
 * Who read a message and when (ms).
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson reads this straight from the reply with no custom adapter; the receipts sit two levels
 * down, under events and then read_events, so either level may be null when absent.
 */
data class ReadReceiptsResponse(
    @SerializedName("success")
    val success: Boolean? = null,
    @SerializedName("events")
    val events: ReadReceiptEvents? = null
) : Serializable {

    /**
     * Holds only the list of receipts.
     */
    data class ReadReceiptEvents(
        @SerializedName("read_events")
        val readEvents: List<ReadEvent>? = null
    ) : Serializable

    /**
     * One entry per reader; any field missing from the JSON stays null.
     */
    data class ReadEvent(
        @SerializedName("user_id")
        val userId: String? = null,
        @SerializedName("client_id")
        val clientId: Int? = null,
        @SerializedName("user_name")
        val userName: String? = null,
        @SerializedName("photo_url")
        val photoUrl: String? = null,
        @SerializedName("timestamp")
        val timestamp: Long? = null
    ) : Serializable
}
