/*
 * Body of the push token sync: the device, the token, the platform, whether notifications are on
 * (1) or off (0), the app type and the SDK version.
 */
package com.zomato.chatsdk.chatcorekit.network.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FCMTokenRequestBody(
    @SerializedName("client_id")
    val clientId: String,
    @SerializedName("token")
    val token: String,
    @SerializedName("platform")
    val platform: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("app_type")
    val appType: String,
    @SerializedName("sdk_version")
    val sdkVersion: String
) : Serializable
