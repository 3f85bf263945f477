/*
 * Suspend extension that loads messages via getMessages and returns its wrapped GetMessageResponse
 * without changes.
 */
package com.zomato.chatsdk.viewmodels

import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.GetMessageResponse

internal suspend fun ChatSDKMainActivityVM.messagesJob(): ChatCoreBaseResponse<GetMessageResponse> =
    getMessages()
