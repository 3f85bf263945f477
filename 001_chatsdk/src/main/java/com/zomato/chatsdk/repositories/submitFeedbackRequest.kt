/*
 * Posts a filled-in SubmitCSAT feedback object through chatCoreApiService unchanged and returns
 * the raw Retrofit response for the caller to check.
 */
package com.zomato.chatsdk.repositories

import com.zomato.chatsdk.chatcorekit.network.response.SubmitCSAT
import com.zomato.chatsdk.chatcorekit.network.response.SubmitCSATResponse

import retrofit2.Response

suspend fun ChatSDKMainActivityRepo.submitFeedbackRequest(body: SubmitCSAT): Response<SubmitCSATResponse> =
    chatCoreApiService.userSubmitCSAT(csat = body)
