/*
 * Result of fetching a payload token: the HTTP code of the call and the token, if any.
 */
package com.zomato.chatsdk.chatcorekit.init

import java.io.Serializable

data class ChatSdkFetchPayloadTokenData(
    val httpCode: Int,
    val payloadToken: String?
) : Serializable
