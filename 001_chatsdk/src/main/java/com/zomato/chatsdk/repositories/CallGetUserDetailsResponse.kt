/*
 * Callable wrapper that fetches user details through the repository's API service, returning the
 * raw Retrofit response.
 */
package com.zomato.chatsdk.repositories

import com.zomato.chatsdk.chatcorekit.network.response.UserDetailsResponse
import retrofit2.Response

class CallGetUserDetailsResponse(
    private val repo: ChatSDKMainActivityRepo
) {
    suspend operator fun invoke(): Response<UserDetailsResponse> {
        return repo.chatCoreApiService.getUserDetails()
    }
}
