/*
 * One queued form attachment upload: the form input and file it belongs to, the local path the
 * bytes are read from, the content type, and the generated file name it is stored under.
 */
package com.zomato.chatsdk.repositories.data

import java.io.Serializable

data class UploadMediaQueueData(
    val inputId: String,
    val fileId: String,
    val mediaPath: String,
    val contentType: String,
    val fileName: String
) : Serializable
