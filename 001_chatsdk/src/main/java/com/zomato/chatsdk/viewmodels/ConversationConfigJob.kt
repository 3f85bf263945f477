/*
 * Suspend extension that fetches the conversation config via getConversationConfig and returns its
 * wrapped StartSessionResponse as is.
 */
package com.zomato.chatsdk.viewmodels

import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.StartSessionResponse

internal suspend fun ChatSDKMainActivityVM.conversationConfigJob(): ChatCoreBaseResponse<StartSessionResponse> =
    getConversationConfig()
