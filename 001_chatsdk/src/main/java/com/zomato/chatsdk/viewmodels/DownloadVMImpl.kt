/*
 * Downloads a file through DownloadService on the IO dispatcher, saves its body into the chat
 * cache directory and reports the outcome on the main thread. Results go out through
 * downloadResult as ((internalMessageId, cachedPath), (resultFlag, fileName)). A 403 response with
 * notifyOnForbidden set calls the overridable onInternalMessageId hook instead. A shared reference
 * holds the cached path, so the normal path and the exception handler publish the same value.
 */
package com.zomato.chatsdk.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.chatsdk.DownloadService
import com.zomato.chatsdk.utils.ChatCacheDirUtils
import com.zomato.chatsdk.utils.helpers.trackTopLevelCoroutineException

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.ResponseBody

open class DownloadVMImpl(val downloadHelper: DownloadService) : ViewModel() {

    /**
     * Attached to each download coroutine so that a thrown exception still publishes a result when
     * publishResult is true, carrying whatever cached path was set before the failure.
     */
    class DownloadExceptionHandler(private val publishResult: Boolean, private val viewModel: DownloadVMImpl,
                                   private val path: String, private val internalMessageId: String?,
                                   private val cachedPath: Ref.ObjectRef<String?>, private val resultFlag: Boolean,
                                   private val fileName: String?) : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            if (publishResult) {
                viewModel.viewModelScope.launch(Dispatchers.Main) {
                    viewModel.downloadResult.value = Pair(Pair(internalMessageId, cachedPath.element), Pair(resultFlag, fileName))
                }
            }
            // The exception is tracked whether or not a result is published.
            trackTopLevelCoroutineException(exception, path, "TYPE_DOWNLOAD_MEDIA_AND_CACHE")
        }
    }

    /**
     * Does nothing here; subclasses override it to react to forbidden downloads. It runs on the
     * main thread and only when the id is non-null.
     */
    open fun onInternalMessageId(internalMessageId: String) {
        return
    }

    val downloadResult : MutableLiveData<Pair<Pair<String?, String?>, Pair<Boolean, String?>>> = MutableLiveData()

    /**
     * Returns the cached file's path only if the file already exists. A null name gives null, and
     * so does an access error, which is also logged.
     */
    fun getCachedFilePath(fileName: String?): String? {
        fileName?.run {
            val cacheFile = ChatCacheDirUtils.getCachedFile(fileName)
            return try {
                if (cacheFile.exists()) cacheFile.path else null
            } catch (e: Exception) {
                ZChatSDKLogger.trackJumboLogs("CACHE_FILE_ACCESS_ERROR", fileName = fileName, errorMessageText = e.toString())
                null
            }
        } ?: return null
    }

    fun downloadMediaAndCache(path: String, fileName: String?, internalMessageId: String?,
                              publishResult: Boolean, notifyOnForbidden : Boolean, resultFlag : Boolean) {
        val cachedPath : Ref.ObjectRef<String?> = Ref.ObjectRef()
        viewModelScope.launch(Dispatchers.IO + DownloadExceptionHandler(publishResult, this@DownloadVMImpl,
            path, internalMessageId, cachedPath, resultFlag, fileName)) {
            // String templates turn a null id or name into the text "null" in the log map.
            val map: HashMap<String, String> = hashMapOf("internal_message_id" to "$internalMessageId", "fileName" to "$fileName")
            ZChatSDKLogger.trackJumboLogs("MEDIA_DOWNLOAD_STARTED", extraMap = map)
            val response = downloadHelper.downloadFile(path)
            ZChatSDKLogger.trackJumboLogs(if (response?.status == ChatCoreApiStatus.SUCCESS) "MEDIA_DOWNLOADED" else "MEDIA_DOWNLOAD_FAILED", extraMap = map)
            // Forbidden download: hand the message id over instead of caching the file
            if (response?.error?.code == 403 && notifyOnForbidden) {
                viewModelScope.launch(Dispatchers.Main) {
                    internalMessageId?.run {
                        onInternalMessageId(internalMessageId)
                    }
                }
            }
            else {
                ChatCoreResourceUtils.run {
                    // The body is read only when the response data is a ResponseBody. A null
                    // response or null data skips saving.
                    val inputStream = (response?.data as ResponseBody?)?.byteStream()
                    if (fileName != null && inputStream != null) {
                        val cachedFilePath = ChatCacheDirUtils.saveFile(fileName, inputStream)
                        // If saving returns null, cachedPath stays null and the published pair
                        // carries a null path.
                        if (cachedFilePath != null) cachedPath.element = cachedFilePath
                    }
                }
                // Reached only when the forbidden branch was not taken, so a 403 with
                // notifyOnForbidden set never publishes a result here.
                if (publishResult) {
                    viewModelScope.launch(Dispatchers.Main) {
                        downloadResult.value = Pair(Pair(internalMessageId, cachedPath.element), Pair(resultFlag, fileName))
                    }
                }
            }
        }
    }
}
