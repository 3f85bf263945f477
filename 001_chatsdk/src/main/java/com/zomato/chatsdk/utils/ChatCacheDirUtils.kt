/*
 * Saves incoming streams as files in a "chat_cached_files" folder under the app cache and keeps
 * that folder to at most 50 files. saveFile gets its target path from getCachedFile, copies the
 * stream into it, then always launches cleanUpCache on a background coroutine, whether or not the
 * copy succeeded. cleanUpCache is synchronized, so cleanups launched by overlapping saves trim the
 * folder one at a time. Directory and copy failures are logged rather than rethrown.
 */
package com.zomato.chatsdk.utils

import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ChatCacheDirUtils {

    @JvmStatic
    fun getCachedFile(fileName: String): File {
        // With no context the parent is null, and File then resolves the folder name on its own,
        // relative to the working directory.
        val cacheDir = File(
                ChatCoreResourceUtils.getContext()?.cacheDir,
                "chat_cached_files"
        )
        try {
            // The result of mkdirs is ignored, so a folder that already exists is not treated as
            // an error.
            cacheDir.mkdirs()
        } catch (e: Exception) {
            ZChatSDKLogger.trackJumboLogs(
                    "CACHE_DIR_ACCESS_ERROR",
                    workflowType = e.toString()
            )
        }
        // Every '/' is stripped so the name stays directly inside the cache folder; for example,
        // "a/b.pdf" becomes "ab.pdf". Names that differ only by slashes therefore map to the same
        // file.
        return File(cacheDir, fileName.filter {
            it != '/'
        })
    }

    @JvmStatic
    fun saveFile(fileName: String, inputStream: InputStream): String? {
        val destinationFile = this.getCachedFile(fileName)
        try {
            // createNewFile returns false for an existing file, and FileOutputStream then
            // truncates it, so saving under the same name replaces the earlier copy.
            destinationFile.createNewFile()
            // Both streams are closed here even when the copy throws, so the caller's input stream
            // is consumed and closed by this method.
            FileOutputStream(destinationFile).use { output ->
                inputStream.use { input ->
                    input.copyTo(output)
                }
            }
            return destinationFile.path
        } catch (e: Exception) {
            ZChatSDKLogger.trackJumboLogs(
                    "CACHE_COPY_ERROR",
                    workflowType = fileName,
                    subFlowType = e.toString()
            )
        } finally {
            // Runs after both a successful return and a failure, so every save triggers one trim
            // of the folder.
            GlobalScope.launch {
                cleanUpCache()
            }
        }
        return null
    }

    /*
     * Deletes the oldest files once the cache holds more than 50 of them.
     * */
    @Synchronized
    fun cleanUpCache() {
        val cacheDir = File(
                ChatCoreResourceUtils.getContext()?.cacheDir,
                "chat_cached_files"
        )
        try {
            cacheDir.mkdirs()
        } catch (e: Exception) {
            ZChatSDKLogger.trackJumboLogs(
                    "CACHE_DIR_ACCESS_ERROR",
                    workflowType = e.toString()
            )
        }
        var existingFiles: Array<File>? = null
        try {
            existingFiles = cacheDir.listFiles()
        } catch (e: Exception) {
            ZChatSDKLogger.trackJumboLogs(
                    "CACHE_DIR_ACCESS_ERROR",
                    workflowType = e.toString()
            )
        }
        existingFiles?.run {
            ZChatSDKLogger.trackJumboLogs(
                    "EXISTING_CACHE_FILES",
                    workflowType = this.size.toString(),
            )
            if (this.size > 50) {
                // Sorting ascending by lastModified puts the oldest files first; with 53 files,
                // take(3) deletes the three oldest.
                this.sortWith { first, second -> first.lastModified().compareTo(second.lastModified()) }
                try {
                    this.take(this.size - 50).forEach { it.delete() }
                } catch (e: Exception) {
                    ZChatSDKLogger.trackJumboLogs(
                            "CACHE_CLEAN_UP_ERROR",
                            workflowType = this.size.toString(),
                            subFlowType = "50",
                            exception = e.toString()
                    )
                }
            }
        }
    }
}
