/*
 * Result of fetching the access token and the payload token in one call: the HTTP code, the user's
 * auth data and the payload token. Every field may be missing.
 */
package com.zomato.chatsdk.chatcorekit.init

import java.io.Serializable

data class ChatSdkFetchAccessAndPayloadTokensData(
    val httpCode: Int? = null,
    val userAuthData: ChatSdkUserAuthData? = null,
    val payloadToken: String? = null
) : Serializable
