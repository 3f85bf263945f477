package com.zomato.chatsdk.viewmodels

import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.DynamicRequestResponse
import com.zomato.chatsdk.chatcorekit.network.response.RequestActionContent
import com.zomato.chatsdk.repositories.data.RequestAction

// Sends the request action content and posts the action built from the response, or null without one
internal suspend fun DynamicFormVM.callDynamicChatRequest(
    requestActionContent: RequestActionContent,
    requestAction: RequestAction,
): Unit? = requestActionLiveData.postValue(
    ((mediaUploadRepository.chatCoreUploadClient
        .callDynamicRequest(requestActionContent)
            as Pair<*, *>?)?.second as ChatCoreBaseResponse<DynamicRequestResponse>?)?.let { response ->
        RequestAction.withResponse(requestAction, response)
    });
