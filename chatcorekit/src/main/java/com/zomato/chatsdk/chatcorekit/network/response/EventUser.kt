/*
 * A user who did something to a message (e.g. read it): their client id and user id.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class EventUser(
    @SerializedName("client_id")
    val clientId: Int? = null,
    @SerializedName("user_id")
    val userId: String? = null
) : Serializable
