/*
 * Body of the call that creates or restarts a callback session for an order.
 */
package com.zomato.chatsdk.chatcorekit.network.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CallbackSessionRequest(
    @SerializedName("order_id")
    val orderId: String?,
    @SerializedName("action_type")
    val actionType: SupportedActionTypes?
) : Serializable
