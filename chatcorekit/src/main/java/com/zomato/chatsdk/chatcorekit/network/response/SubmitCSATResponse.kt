/*
 * The server's answer to a sent feedback form: the session as it now stands.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SubmitCSATResponse(
    @SerializedName("session_info")
    val sessionInfo: ChatSessionPubSubChannel? = null
) : Serializable
