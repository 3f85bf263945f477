/*
 * Content of an action that opens the mail composer with a mailto: deeplink.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class EmailActionContent(
    @SerializedName("deeplink")
    val deeplink: String? = null
) : Serializable
