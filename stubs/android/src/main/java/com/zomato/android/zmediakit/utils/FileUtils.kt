// Stand-in for the outside media kit com.zomato.android.zmediakit (not served by any registry): written from this project's callers.
package com.zomato.android.zmediakit.utils

import android.content.ContentResolver
import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.File
import java.net.URLConnection

object FileUtils {

    private const val FILE_PREFIX = "file://"

    /**
     * The MIME type of uri: the content resolver's answer for content URIs, otherwise the type
     * that belongs to the file's extension; null when neither is known.
     */
    fun getMimeType(uri: Uri, context: Context): String? {
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            return context.contentResolver.getType(uri)
        }
        val name = File(uri.path ?: uri.toString()).name
        val extension = name.substringAfterLast('.', "").lowercase()
        if (extension.isEmpty()) return null
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            ?: URLConnection.guessContentTypeFromName(name)
    }

    /**
     * The length of the audio or video at uri in milliseconds, 0 when it cannot be read.
     */
    fun getMediaDuration(uri: Uri, context: Context): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, uri)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: RuntimeException) {
            0L
        } finally {
            runCatching { retriever.release() }
        }
    }

    fun removeFilePrefixIfExists(uri: String): String = uri.removePrefix(FILE_PREFIX)
}
