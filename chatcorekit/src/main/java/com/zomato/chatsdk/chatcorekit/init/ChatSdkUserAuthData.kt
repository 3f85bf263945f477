/*
 * The signed-in user as the token call returns it: the access token with its expiry (epoch
 * seconds), the refresh token and who the user is. ChatCoreResourceUtils.saveChatSdkUserTokenData
 * keeps it.
 */
package com.zomato.chatsdk.chatcorekit.init

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ChatSdkUserAuthData(
    @SerializedName("access_token")
    val accessToken: String?,
    @SerializedName("access_token_expiry")
    val accessTokenExpiry: Long? = null,
    @SerializedName("refresh_token")
    val refreshToken: String? = null,
    @SerializedName("user_id")
    val userId: String? = null,
    @SerializedName("user_name")
    val userName: String? = null,
    @SerializedName("profile_photo_url")
    val profilePhotoUrl: String? = null,
    @SerializedName("client_id")
    val clientId: Int? = null
) : Serializable
