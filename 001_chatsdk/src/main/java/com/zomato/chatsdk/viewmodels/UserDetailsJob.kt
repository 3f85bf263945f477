/*
 * Suspend extension that loads user details via getUserDetails and returns its wrapped response
 * without changes.
 */
package com.zomato.chatsdk.viewmodels

import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.UserDetailsResponse

internal suspend fun ChatSDKMainActivityVM.userDetailsJob(): ChatCoreBaseResponse<UserDetailsResponse> =
    getUserDetails()
