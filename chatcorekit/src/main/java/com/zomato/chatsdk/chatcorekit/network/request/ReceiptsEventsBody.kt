/*
 * Body of the call that reports message receipts (delivered, read) in bulk, keyed by event kind.
 */
package com.zomato.chatsdk.chatcorekit.network.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ReceiptsEventsBody(
    @SerializedName("events")
    val eventsRequestBody: Map<String, Map<String, Any?>>
) : Serializable
