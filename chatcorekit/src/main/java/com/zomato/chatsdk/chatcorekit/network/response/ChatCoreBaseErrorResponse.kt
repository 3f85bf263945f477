/*
 * Why an API call failed: a message (the exception text or the HTTP status message), the HTTP
 * code when the server answered, and the error body the server sent with it.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ChatCoreBaseErrorResponse(
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("backend_error_response")
    val backendErrorResponse: BaseErrorResponse? = null
) : Serializable
