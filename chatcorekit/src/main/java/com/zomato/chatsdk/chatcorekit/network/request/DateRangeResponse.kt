/*
 * A form's answer to a date range field: the field's metadata, both dates and the answer type
 * ("date-range").
 */
package com.zomato.chatsdk.chatcorekit.network.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DateRangeResponse(
    @SerializedName("meta_data")
    val metaData: Map<String, Any?>,
    @SerializedName("start_date")
    val startDate: String,
    @SerializedName("end_date")
    val endDate: String,
    @SerializedName("type")
    val type: String
) : Serializable
