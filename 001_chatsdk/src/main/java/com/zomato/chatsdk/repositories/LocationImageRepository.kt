/*
 * Requests a location image for a latitude, longitude and key. The response is accepted only when
 * its data reports success and carries an image URL. Every other outcome, whether thrown or
 * returned, ends as a logged failure and an internal error response.
 */
package com.zomato.chatsdk.repositories

import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.LocationImageResponse
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreLocationApiService
import com.zomato.chatsdk.chatsdk.BaseCoroutineRepo
import com.zomato.chatsdk.utils.helpers.trackJumboFailureLogs
import com.zomato.chatsdk.utils.helpers.trackJumboSuccessLogs

class LocationImageRepository(private val locationService: ChatCoreLocationApiService) : BaseCoroutineRepo() {

    suspend fun getLocationImage(lat: Double, lon: Double, key: String): ChatCoreBaseResponse<LocationImageResponse> {
        try {
            // The data is a nullable LocationImageResponse, so a null payload fails the checks below
            // instead of throwing.
            var baseResponse = callWithRetryAndRefresh { locationService.locationImageResponse(lat, lon, key) }

            // Only a successful response that carries a non-empty image URL counts as success
            if (baseResponse.data?.success == true) {
                if (!baseResponse.data?.url.isNullOrEmpty()) {
                    baseResponse.trackJumboSuccessLogs()
                    return baseResponse
                }
            }

            // Throwing here sends a rejected response through the same catch, where the response's
            // text is logged as the failure.
            throw Exception(baseResponse.toString())
        } catch (e: Exception) {
            e.trackJumboFailureLogs(ChatCoreApiServiceEndPoints.GET_LOCATION_IMAGE)
            return ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(e.toString())
        }
    }

}
