/*
 * What the host tells the chat server about the business the user came from when a payload token
 * is requested: the business line and its key-value details.
 */
package com.zomato.chatsdk.chatcorekit.network.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BusinessContext(
    @SerializedName("business_line")
    val businessLine: String? = null,
    @SerializedName("context")
    val context: HashMap<String, String>? = null
) : Serializable
