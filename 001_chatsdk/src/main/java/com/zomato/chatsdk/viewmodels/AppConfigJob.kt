/*
 * Suspend extension that fetches the app config via getAppConfig and returns its wrapped response
 * unchanged.
 */
package com.zomato.chatsdk.viewmodels

import com.zomato.chatsdk.chatcorekit.network.response.AppConfigResponse
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse

internal suspend fun ChatSDKMainActivityVM.appConfigJob(): ChatCoreBaseResponse<AppConfigResponse> =
    getAppConfig()
