/*
 * Content of a "request" action: call the chat server at url with the given method, query params
 * and body, and apply what it answers. Callers add form answers and message ids to the body
 * before the call.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RequestActionContent(
    @SerializedName("request_type")
    val requestType: String? = null,
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("params")
    val params: HashMap<String, String>? = null,
    @SerializedName("body")
    var body: HashMap<String, Any?>? = null
) : Serializable
