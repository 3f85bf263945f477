/*
 * A payload token the server issued for the chat's payload arguments.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PayloadTokenData(
    @SerializedName("payload_data")
    val payloadData: PayloadData? = null
) : Serializable {

    data class PayloadData(
        @SerializedName("token")
        val token: String? = null
    ) : Serializable
}
