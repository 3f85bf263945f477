/*
 * How API calls are rate limited: whether, how many requests per time frame (ms), and how long
 * to wait (ms) when over the limit.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RateLimitingConfig(
    @SerializedName("max_requests")
    val maxRequests: Int? = null,
    @SerializedName("time_frame")
    val timeFrame: Long? = null,
    @SerializedName("delay")
    val delay: Long? = null,
    @SerializedName("allow_rate_limiting")
    val allowRateLimiting: Boolean? = null
) : Serializable
