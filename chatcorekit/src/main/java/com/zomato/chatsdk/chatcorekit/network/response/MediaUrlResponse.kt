/*
 * A fresh download address for a message's media, and the session as it stands.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MediaUrlResponse(
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("session")
    val session: ChatSessionPubSubChannel? = null
) : Serializable
