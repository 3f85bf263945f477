/*
 * Calls shared by the chat and ticketing services: the multipart upload steps (start an upload,
 * get an address per part, PUT each part to its address) and the generic GET and POST requests
 * that server-sent request actions describe. The functions with bodies adapt the shapes the
 * upload and request helpers hold to these calls.
 */
package com.zomato.chatsdk.chatcorekit.network.service

import com.zomato.chatsdk.chatcorekit.network.request.MediaFile
import com.zomato.chatsdk.chatcorekit.network.request.MediaFileBody
import com.zomato.chatsdk.chatcorekit.network.request.PartFile
import com.zomato.chatsdk.chatcorekit.network.request.PartFileBody
import com.zomato.chatsdk.chatcorekit.network.response.DynamicRequestResponse
import com.zomato.chatsdk.chatcorekit.network.response.InitiateUploadResponse
import com.zomato.chatsdk.chatcorekit.network.response.RequestActionContent
import com.zomato.chatsdk.chatcorekit.network.response.UploadPartResponse
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface ChatCoreBaseApiService {

    @POST
    suspend fun initiateUpload(
        @Url url: String = ChatCoreApiServiceEndPoints.INITIATE_UPLOAD,
        @Body body: MediaFileBody
    ): Response<InitiateUploadResponse>

    @POST
    suspend fun uploadPart(
        @Url url: String = ChatCoreApiServiceEndPoints.UPLOAD_PART,
        @Body body: PartFileBody
    ): Response<UploadPartResponse>

    /**
     * Sends one part's bytes to the absolute address uploadPart returned; the ETag header of the
     * response identifies the stored part.
     */
    @PUT
    suspend fun uploadPartChunk(
        @Url url: String,
        @Body body: RequestBody
    ): Response<Unit>

    @GET
    suspend fun dynamicRequestGET(
        @Url url: String,
        @QueryMap params: Map<String, @JvmSuppressWildcards Any>
    ): Response<DynamicRequestResponse>

    @POST
    suspend fun dynamicRequestPOST(
        @Url url: String,
        @QueryMap params: Map<String, @JvmSuppressWildcards Any>,
        @Body body: Map<String, @JvmSuppressWildcards Any?>
    ): Response<DynamicRequestResponse>

    suspend fun initiateUploadResponse(mediaFileList: List<MediaFile>): Response<InitiateUploadResponse> =
        initiateUpload(body = MediaFileBody(mediaFileList))

    /**
     * Asks for the upload addresses of the parts in the pair's second element; the chunks in the
     * first element are sent later through uploadPartChunk.
     */
    suspend fun uploadPartFileResponse(
        uploadPartFileRequest: Pair<Sequence<ByteArray>, List<PartFile>>
    ): Response<UploadPartResponse> = uploadPart(body = PartFileBody(uploadPartFileRequest.second))

    suspend fun getDynamicResponse(url: String, requestContent: RequestActionContent): Response<DynamicRequestResponse> =
        dynamicRequestGET(url, requestContent.params ?: hashMapOf())

    suspend fun postDynamicResponse(url: String, requestContent: RequestActionContent): Response<DynamicRequestResponse> =
        dynamicRequestPOST(url, requestContent.params ?: hashMapOf(), requestContent.body ?: hashMapOf())
}
