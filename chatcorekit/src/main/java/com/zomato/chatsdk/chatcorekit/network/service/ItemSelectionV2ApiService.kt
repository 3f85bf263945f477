/*
 * The item selection screen's page: which question (action) of which conversation (page type),
 * with the screen's parameters as query parameters.
 */
package com.zomato.chatsdk.chatcorekit.network.service

import com.zomato.chatsdk.chatcorekit.network.response.FetchPageResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface ItemSelectionV2ApiService {

    @GET
    suspend fun fetchPage(
        @Url url: String = ChatCoreApiServiceEndPoints.FETCH_PAGE,
        @Query("action") jumboAction: String,
        @Query("page_type") jumboPageType: String,
        @QueryMap jumboPageData: Map<String, String>
    ): Response<FetchPageResponse>
}
