/*
 * The map image shown for a shared location. locationImageResponse is the same request with the
 * conversation's key in place of an image size.
 */
package com.zomato.chatsdk.chatcorekit.network.service

import com.zomato.chatsdk.chatcorekit.network.response.LocationImageResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

interface ChatCoreLocationApiService {

    @GET
    suspend fun getLocationImage(
        @Url url: String = ChatCoreApiServiceEndPoints.GET_LOCATION_IMAGE,
        @Query("latitude") latitude: Double,
        @Query("longitude") longitude: Double,
        @Query("size") size: String? = null,
        @Query("key") key: String? = null
    ): Response<LocationImageResponse>

    suspend fun locationImageResponse(lat: Double, lon: Double, key: String): Response<LocationImageResponse> =
        getLocationImage(latitude = lat, longitude = lon, key = key)
}
