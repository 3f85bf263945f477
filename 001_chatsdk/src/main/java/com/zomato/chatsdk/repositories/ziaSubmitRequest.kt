/*
 * Forwards a ZiaSubmitRequest to chatCoreApiService as-is and returns the raw Retrofit response,
 * leaving success and error handling to the caller.
 */
package com.zomato.chatsdk.repositories

import com.zomato.chatsdk.chatcorekit.network.request.ZiaSubmitRequest
import com.zomato.chatsdk.chatcorekit.network.response.ZiaSubmitResponse

import retrofit2.Response

suspend fun ChatSDKMainActivityRepo.ziaSubmitRequest(ziaSubmitRequest: ZiaSubmitRequest): Response<ZiaSubmitResponse> =
    chatCoreApiService.ziaSubmit(body = ziaSubmitRequest)
