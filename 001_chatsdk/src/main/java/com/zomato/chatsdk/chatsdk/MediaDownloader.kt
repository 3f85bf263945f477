/*
 * Implements DownloadService by handing every downloadFile call to a single
 * MediaDownloadHelperImpl built from the given API service, and returns its response unchanged.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiService
import com.zomato.chatsdk.repositories.shared.MediaDownloadHelperImpl
import okhttp3.ResponseBody

class MediaDownloader(
    ChatNormalClientService: ChatCoreApiService
): DownloadService {

    /**
     * The helper is built once per instance, so all downloads made through it share one helper and
     * one service.
     */
    private val downloadHelper: MediaDownloadHelperImpl = MediaDownloadHelperImpl(ChatNormalClientService)

    override suspend fun downloadFile(url: String): ChatCoreBaseResponse<ResponseBody> {
        return downloadHelper.downloadFile(url)
    }
}
