/*
 * Sends a fixed byte array as an OkHttp request body, writing it whole and reporting its exact
 * size as the content length.
 */
package com.zomato.chatsdk.chatsdk

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink

class ChunkRequestBody(
    val chunk: ByteArray,
    private val mediaType: String?
) : RequestBody() {
    override fun contentType(): MediaType? =
        mediaType?.toMediaTypeOrNull()

    override fun writeTo(sink: BufferedSink) {
        sink.write(chunk)
    }

    override fun contentLength(): Long = chunk.size.toLong()
}
