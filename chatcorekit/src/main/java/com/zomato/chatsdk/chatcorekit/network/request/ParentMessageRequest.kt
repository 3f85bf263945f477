/*
 * The message a new message replies to.
 */
package com.zomato.chatsdk.chatcorekit.network.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ParentMessageRequest(
    @SerializedName("parent_id")
    val parentId: String
) : Serializable
