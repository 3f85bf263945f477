/*
 * Result of fetching or refreshing the access token: the HTTP code of the call and the user's auth
 * data, if any.
 */
package com.zomato.chatsdk.chatcorekit.init

import java.io.Serializable

data class ChatSdkFetchTokenData(
    val httpCode: Int,
    val userAuthData: ChatSdkUserAuthData?
) : Serializable
