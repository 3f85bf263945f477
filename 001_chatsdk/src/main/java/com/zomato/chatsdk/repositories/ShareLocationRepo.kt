/*
 * Fetches a location image for a latitude, longitude and size string, returning the response from
 * a suspend call rather than through LiveData.
 */
package com.zomato.chatsdk.repositories

import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.LocationImageResponse
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreLocationApiService
import com.zomato.chatsdk.chatsdk.BaseCoroutineRepo

class ShareLocationRepo(val locationService: ChatCoreLocationApiService) : BaseCoroutineRepo() {

    /**
     * Runs in the caller's coroutine with no try/catch or handler, so request exceptions reach the
     * caller.
     */
    suspend fun getLocationImage(
        latitude: Double,
        longitude: Double,
        size: String
    ): ChatCoreBaseResponse<LocationImageResponse> {
        val response = callWithRetryAndRefresh {
            locationService.getLocationImage(latitude = latitude, longitude = longitude, size = size)
        }
        return response
    }
}
