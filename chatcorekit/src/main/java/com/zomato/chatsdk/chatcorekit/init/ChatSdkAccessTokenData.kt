/*
 * What the host returns when asked for an access token for an external client: the token and the
 * HTTP code of the host's own token call.
 */
package com.zomato.chatsdk.chatcorekit.init

import java.io.Serializable

data class ChatSdkAccessTokenData(
    val accessToken: String,
    val httpCode: Int
) : Serializable
