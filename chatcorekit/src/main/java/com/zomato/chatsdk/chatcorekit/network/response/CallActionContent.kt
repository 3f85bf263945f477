/*
 * Content of an action that opens the dialer with the number of a tel: deeplink.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CallActionContent(
    @SerializedName("deeplink")
    val deeplink: String? = null
) : Serializable
