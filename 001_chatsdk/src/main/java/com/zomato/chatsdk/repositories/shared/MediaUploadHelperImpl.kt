/*
 * Wraps two multipart-upload requests as invokable objects over ChatCoreBaseApiService. One starts
 * an upload for a list of MediaFile entries, and the other sends a batch of PartFile descriptors.
 * Each builds its request body from the data it captured and returns the raw Retrofit Response,
 * leaving status checks to the caller.
 */
package com.zomato.chatsdk.repositories.shared

import com.zomato.chatsdk.chatcorekit.network.request.MediaFile
import com.zomato.chatsdk.chatcorekit.network.request.MediaFileBody
import com.zomato.chatsdk.chatcorekit.network.request.PartFile
import com.zomato.chatsdk.chatcorekit.network.request.PartFileBody
import com.zomato.chatsdk.chatcorekit.network.response.InitiateUploadResponse
import com.zomato.chatsdk.chatcorekit.network.response.UploadPartResponse
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreBaseApiService
import retrofit2.Response

class MediaUploadHelperImpl(
    private val chatCoreApiService: ChatCoreBaseApiService,
) {

    private class PartUploadCall(
        private val service: ChatCoreBaseApiService,
        private val partsPair: Pair<Sequence<ByteArray>, List<PartFile>>,
    ) {
        suspend operator fun invoke(): Response<UploadPartResponse> {
            // Only the second element of the pair, the PartFile list, goes into the request; the
            // byte sequence in the first element is never read here.
            val body = PartFileBody(partsPair.second)
            return service.uploadPart(body = body)
        }
    }

    private class InitiateUploadCall(
        private val service: ChatCoreBaseApiService,
        private val files: List<MediaFile>,
    ) {
        suspend operator fun invoke(): Response<InitiateUploadResponse> {
            // All files are wrapped in one MediaFileBody, so a single request covers the whole
            // list.
            val body = MediaFileBody(files)
            return service.initiateUpload(body = body)
        }
    }
}
