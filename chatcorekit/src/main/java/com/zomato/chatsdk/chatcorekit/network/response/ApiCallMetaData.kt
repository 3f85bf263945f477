/*
 * What is known of one HTTP exchange besides its body: the status code, the path called, how long
 * the server took, and the ids the server and its edge gave the request (for tracing a call in
 * their logs).
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import retrofit2.Response
import java.io.Serializable

data class ApiCallMetaData(
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("trace_id")
    val traceId: String? = null,
    @SerializedName("latency")
    val latency: Long? = null,
    @SerializedName("akamai_request_id")
    val akamaiRequestId: String? = null,
    @SerializedName("path")
    val path: String? = null
) : Serializable {

    companion object {
        const val HEADER_TRACE_ID = "x-trace-id"
        const val HEADER_AKAMAI_REQUEST_ID = "x-akamai-request-id"

        fun from(response: Response<*>): ApiCallMetaData {
            val raw = response.raw()
            return ApiCallMetaData(
                code = response.code(),
                traceId = response.headers()[HEADER_TRACE_ID],
                latency = raw.receivedResponseAtMillis - raw.sentRequestAtMillis,
                akamaiRequestId = response.headers()[HEADER_AKAMAI_REQUEST_ID],
                path = raw.request.url.encodedPath
            )
        }
    }
}
