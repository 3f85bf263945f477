/*
 * Settings fetched after the chat has opened.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DeferredAppConfig(
    @SerializedName("config")
    val config: Config? = null
) : Serializable
