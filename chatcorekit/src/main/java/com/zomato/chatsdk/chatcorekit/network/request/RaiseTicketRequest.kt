/*
 * Body of the call that raises a ticket: the answers to the ticket form's fields.
 */
package com.zomato.chatsdk.chatcorekit.network.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RaiseTicketRequest(
    @SerializedName("data")
    val data: ArrayList<*>
) : Serializable
