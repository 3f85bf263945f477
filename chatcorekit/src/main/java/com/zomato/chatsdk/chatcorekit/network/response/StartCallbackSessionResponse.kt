/*
 * The server's answer to a callback request (create, cancel, call again): the callback's state.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class StartCallbackSessionResponse(
    @SerializedName("callback_session")
    val callbackSession: CallbackSession? = null
) : Serializable
