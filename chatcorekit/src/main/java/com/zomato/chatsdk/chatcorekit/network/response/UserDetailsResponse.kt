/*
 * The user as the chat server knows them: ids, name and picture.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UserDetailsResponse(
    @SerializedName("user_id")
    val userId: String? = null,
    @SerializedName("client_id")
    val clientId: Int? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("photo_url")
    val photoUrl: String? = null
) : Serializable
