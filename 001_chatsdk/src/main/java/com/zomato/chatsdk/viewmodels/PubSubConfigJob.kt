/*
 * Suspend extension that fetches the pub-sub config via getPubSubConfig and returns its wrapped
 * response as is.
 */
package com.zomato.chatsdk.viewmodels

import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.PubSubConfigResponse

internal suspend fun ChatSDKMainActivityVM.pubSubConfigJob(): ChatCoreBaseResponse<PubSubConfigResponse> =
    getPubSubConfig()
