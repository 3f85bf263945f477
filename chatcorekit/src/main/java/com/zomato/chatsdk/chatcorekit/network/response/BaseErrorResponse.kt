/*
 * The body the chat server sends with a failed call: a message meant for the user, and the
 * session as it stands after the failure, when the failure changed it.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BaseErrorResponse(
    @SerializedName("error_object")
    val errorObject: ErrorObject? = null,
    @SerializedName("data")
    val data: ErrorData? = null
) : Serializable {

    data class ErrorObject(
        @SerializedName("product_message")
        val productMessage: String? = null
    ) : Serializable

    data class ErrorData(
        @SerializedName("session")
        val session: ChatSessionPubSubChannel? = null
    ) : Serializable
}
