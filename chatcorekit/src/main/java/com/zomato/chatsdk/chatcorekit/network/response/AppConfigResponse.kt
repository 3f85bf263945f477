/*
 * The server's answer with the chat's settings.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AppConfigResponse(
    @SerializedName("app_configs")
    val appConfigs: AppConfigs? = null
) : Serializable
