/*
 * Callable that fetches a media URL for one message in one conversation through the repository's
 * API service, returning the raw response.
 */
package com.zomato.chatsdk.repositories

import com.zomato.chatsdk.chatcorekit.network.response.MediaUrlResponse
import retrofit2.Response

class RefreshMediaUrlResponse(
    private val repo: ChatSDKMainActivityRepo,
    private val messageId: String,
    private val conversationId: String
) {
    suspend operator fun invoke(): Response<MediaUrlResponse> {
        return repo.chatCoreApiService.getMediaUrl(messageId = messageId, conversationId = conversationId)
    }
}
