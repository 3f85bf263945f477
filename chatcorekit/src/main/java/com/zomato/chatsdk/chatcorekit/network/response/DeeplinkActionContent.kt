/*
 * Content of an action that opens a deeplink or web page, with the params to post along with it.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DeeplinkActionContent(
    @SerializedName("deeplink")
    val deeplink: String? = null,
    @SerializedName("postback_params")
    val postbackParams: String? = null,
    @SerializedName("post_body_params")
    val postBodyParams: String? = null
) : Serializable
