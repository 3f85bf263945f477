/*
 * Uploads media files in parts, in several steps. One initiate call covers every file and returns
 * a key and upload id for each. Each matched file is then split into chunks, and a second call
 * asks for one upload URL per chunk. The chunks are sent concurrently, and the ETag of each part
 * is collected. A file is added to the result only when every part produced an ETag, so files that
 * fail at any step are left out without an error. The passed Job is checked after the API calls so
 * that cancellation stops further work.
 * Unused helpers from the older service API stay below: they wrap two multipart-upload requests
 * as invokable objects over ChatCoreBaseApiService. One starts
 * an upload for a list of MediaFile entries, and the other sends a batch of PartFile descriptors.
 * Each builds its request body from the data it captured and returns the raw Retrofit Response,
 * leaving status checks to the caller.
 */
package com.zomato.chatsdk.repositories.shared

import com.zomato.chatsdk.chatcorekit.network.helpers.MediaUploadedData
import com.zomato.chatsdk.chatcorekit.network.request.CompleteUploadedPart
import com.zomato.chatsdk.chatcorekit.network.request.MediaFile
import com.zomato.chatsdk.chatcorekit.network.request.MediaFileBody
import com.zomato.chatsdk.chatcorekit.network.request.PartFile
import com.zomato.chatsdk.chatcorekit.network.request.PartFileBody
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.InitiateUploadResponse
import com.zomato.chatsdk.chatcorekit.network.response.UploadPartResponse
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreBaseApiService
import com.zomato.chatsdk.chatsdk.ChatMediaUtils
import com.zomato.chatsdk.chatsdk.ChatSdkSettings
import com.zomato.chatsdk.utils.helpers.trackJumboSuccessLogs
import com.zomato.commons.helpers.getSafely
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response
import kotlin.math.ceil

class MediaUploadHelperImpl(
    private val chatCoreApiService: ChatCoreBaseApiService,
    private val chatNormalClientService: ChatCoreBaseApiService
) {

    suspend fun uploadMediaFile(
        coroutineContext: Job,
        coroutineScope: CoroutineScope,
        mediaFileList: List<MediaFile>
    ): List<MediaUploadedData> {
        val mediaUploadedList = arrayListOf<MediaUploadedData>()
        // One semaphore serves the whole call, so at most two chunk uploads run at once across all
        // files, not two per file.
        val semaphore = Semaphore(2)
        val chunkSize = ChatSdkSettings.fileUploadChunkSize
        // An empty list skips the initiate call, and the null response fails the status check
        // below, so an empty list is returned.
        val initiateUploadResp = if (mediaFileList.size > 0) {
            ChatCoreBaseResponse.callApiWithRetryAndRefreshToken {
                chatCoreApiService.initiateUploadResponse(mediaFileList)
            }
        } else null
        if (initiateUploadResp?.status == ChatCoreApiStatus.SUCCESS && coroutineContext.isActive) {
            initiateUploadResp.trackJumboSuccessLogs()
            // Response entries are matched to requested files by key, and an entry whose key
            // matches no requested file is ignored.
            initiateUploadResp.data?.filesList?.forEach { initResp ->
                mediaFileList.find { it.key == initResp.key }?.also { mediaFile ->
                    val mediaUri = mediaFile.mediaUri
                    val key = initResp.key
                    val uploadId = initResp.uploadID
                    val filesDetails = mediaUri?.let {
                        // In the returned pair, the second value is used below as the file's byte
                        // count and the first is iterated as the list of chunks.
                        ChatMediaUtils.openChunkedStream(it, chunkSize)
                    }
                    val fileData = filesDetails?.let { fileDetails ->
                        val totalParts =
                            ceil(fileDetails.second / (chunkSize * 1.0)).toInt()
                        val filesRequests = arrayListOf<PartFile>()
                        repeat(totalParts) {
                            // If the key or upload id is missing, no part descriptions are added
                            // and the list stays empty.
                            if (key != null && uploadId != null) {
                                val currentPart = (it + 1)
                                val partFile = PartFile(
                                    key = key,
                                    partNumber = currentPart,
                                    uploadId = uploadId,
                                    contentLength = if (currentPart == totalParts
                                        && fileDetails.second % chunkSize > 0
                                    ) fileDetails.second % chunkSize
                                    else chunkSize
                                )
                                filesRequests.add(partFile)
                            }
                        }
                        // Chunk n and part description n share an index, and both stand for part
                        // number n + 1.
                        Pair(fileDetails.first, filesRequests)
                    }
                    if (fileData != null) {
                        val response =
                            ChatCoreBaseResponse.callApiWithRetryAndRefreshToken {
                                chatCoreApiService.uploadPartFileResponse(
                                    uploadPartFileRequest = fileData
                                )
                            }
                        response.trackJumboSuccessLogs()
                        // A failed part-URL call or a cancelled Job means no chunks of this file
                        // are uploaded.
                        if (response.status == ChatCoreApiStatus.SUCCESS && coroutineContext.isActive) {
                            val etags = arrayListOf<String>()
                            val partUploads = arrayListOf<Deferred<Response<*>>>()
                            // Part numbers start at 1, so chunk index n belongs to part n + 1
                            fileData.first.forEachIndexed { index, chunk ->
                                val partUrl = response.data?.requests?.single { req -> req.partNumber == index + 1 }?.url
                                if (partUrl != null) {
                                    partUploads.add(
                                        coroutineScope.async {
                                            // Each chunk holds one of the two permits for the
                                            // length of its upload.
                                            semaphore.withPermit {
                                                chatNormalClientService.uploadPartChunk(
                                                    partUrl,
                                                    chunk.toRequestBody(mediaFile.contentType?.toMediaTypeOrNull())
                                                )
                                            }
                                        }
                                    )
                                }
                            }
                            // awaitAll keeps the order of partUploads, so ETags line up with part
                            // order. For example, the header value "abc" in quotes splits on the
                            // quote into "", abc and "", and index 1 yields abc. A response
                            // without an ETag adds nothing.
                            partUploads.awaitAll().forEach {
                                it.headers()["ETag"]?.split("\"")?.getSafely(1)
                                    ?.let { etag -> etags.add(etag) }
                            }
                            // A skipped chunk or a missing ETag leaves fewer ETags than parts, and
                            // the whole file is then dropped from the result.
                            if (etags.size == fileData.second.size) {
                                val partList = arrayListOf<CompleteUploadedPart>()
                                fileData.second.forEachIndexed { ind, uploadPartFileRequest ->
                                    partList.add(
                                        CompleteUploadedPart(
                                            eTag = etags[ind],
                                            partNumber = uploadPartFileRequest.partNumber
                                        )
                                    )
                                }
                                val contentType = mediaFile.contentType
                                val mediaKey = mediaFile.key
                                // The file is reported only when it has an upload id, a content
                                // type and a key.
                                if (uploadId != null && contentType != null && mediaKey != null) mediaUploadedList.add(
                                    MediaUploadedData(
                                        uploadId = uploadId,
                                        parts = partList,
                                        contentType = contentType,
                                        key = mediaKey
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
        // The list holds only files whose every part uploaded with an ETag, in the order the
        // initiate response listed them.
        return mediaUploadedList
    }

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
