/*
 * A picked date range: its first and last day (ms since the epoch, UTC midnight as the date
 * picker gives them).
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DateRangePair(
    @SerializedName("start_date")
    val startDate: Long? = null,
    @SerializedName("end_date")
    val endDate: Long? = null
) : Serializable {

    /** The range as the date picker takes it back; null when either end is missing. */
    fun toPair(): androidx.core.util.Pair<Long, Long>? {
        val start = startDate ?: return null
        val end = endDate ?: return null
        return androidx.core.util.Pair(start, end)
    }
}
