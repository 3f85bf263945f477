/*
 * Builds a string key for a request from its type, URL, params and body.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.chatcorekit.network.response.RequestActionContent

fun RequestActionContent.buildRequestKey(): String {
    // Sorting makes map order irrelevant: params {b=2, a=1} give "a=1&b=2".
    val params = params
        ?.toSortedMap()
        ?.entries
        ?.joinToString("&") { "${it.key}=${it.value}" } ?: ""
    val body = body
        ?.toSortedMap()
        ?.entries
        ?.joinToString("&") { "${it.key}=${it.value}" } ?: ""
    return listOf(requestType ?: "", url ?: "", params, body)
        .joinToString("|")
}
