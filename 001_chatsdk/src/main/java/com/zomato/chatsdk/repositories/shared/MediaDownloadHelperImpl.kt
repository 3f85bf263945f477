/*
 * Downloads a file by URL to meet the DownloadService contract. The request goes through
 * ChatCoreBaseResponse.callApiWithRetry, and the result is logged as a success. Any exception is
 * logged together with the URL.
 */
package com.zomato.chatsdk.repositories.shared

import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiService
import com.zomato.chatsdk.chatsdk.DownloadService
import com.zomato.chatsdk.utils.helpers.trackJumboFailureLogs
import com.zomato.chatsdk.utils.helpers.trackJumboSuccessLogs
import okhttp3.ResponseBody

class MediaDownloadHelperImpl(private val chatNormalClientService: ChatCoreApiService) : DownloadService {
    override suspend fun downloadFile(url: String): ChatCoreBaseResponse<ResponseBody> {
        return try {
            ChatCoreBaseResponse.callApiWithRetry { chatNormalClientService.downloadFile(url) }
                .also { body -> trackJumboSuccessLogs(body) }
        } catch (e: Exception) {
            trackJumboFailureLogs(e, url)
            // The exception's toString text becomes the error message, so the caller always gets a
            // ChatCoreBaseResponse instead of a thrown exception.
            ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(e.toString())
        }
    }
}
