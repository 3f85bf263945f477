/*
 * Uploads one dynamic-form media file at a time in the background and reports its state per form
 * input id through a LiveData of (inputId, MediaFileUploadData) pairs. enqueueUpload first emits
 * UPLOADING. It then launches an IO coroutine that wraps the queued item in a MediaFile and hands
 * it to MediaUploadHelperImpl. The first saved file marks the input COMPLETED. A missing result, a
 * caught exception or a failure that reaches UploadExceptionHandler marks it FAILED. Every
 * LiveData write is moved onto the main dispatcher.
 */
package com.zomato.chatsdk.repositories.shared

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zomato.chatsdk.chatcorekit.network.request.MediaFile
import com.zomato.chatsdk.chatcorekit.network.response.MediaFileUploadData
import com.zomato.chatsdk.chatcorekit.network.response.TicketFormData
import com.zomato.chatsdk.chatcorekit.network.response.UploadStatus
import com.zomato.chatsdk.chatcorekit.network.service.TicketCoreApiService
import com.zomato.chatsdk.chatsdk.BaseCoroutineRepo
import com.zomato.chatsdk.chatsdk.ChatUploadManager
import com.zomato.chatsdk.repositories.data.UploadMediaQueueData
import com.zomato.chatsdk.utils.helpers.trackTopLevelCoroutineException
import com.zomato.ui.atomiclib.utils.getSafely
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

class ChatDynamicFormMediaUploadHelperImpl(
    chatCoreApiService: TicketCoreApiService,
    normalClientService: TicketCoreApiService
) : BaseCoroutineRepo(), ChatUploadManager {

    internal val mediaUploadRouter = MediaUploadHelperImpl(chatCoreApiService, normalClientService)
    internal val chatCoreUploadClient = GenericApiRepoImpl(chatCoreApiService)
    /**
     * Holds only the most recently launched upload, so each enqueue overwrites the reference to
     * the previous one.
     */
    private var uploadJob: Job? = null
    override fun getUploadJob(): Job? = uploadJob
    private var ticketForms: List<TicketFormData>? = null
    override fun getTicketForms(): List<TicketFormData>? = ticketForms
    override fun setTicketForms(value: List<TicketFormData>?) { ticketForms = value }
    internal val uploadLiveData = MutableLiveData<Pair<String, MediaFileUploadData>>()
    override fun getMediaUploads(): LiveData<Pair<String, MediaFileUploadData>> = uploadLiveData

    override fun enqueueUpload(uploadMediaQueue: UploadMediaQueueData) {
        updateUploadLiveData(uploadMediaQueue.inputId, MediaFileUploadData(uploadMediaQueue.fileId, UploadStatus.UPLOADING, uploadMediaQueue.mediaPath))
        // The handler is registered under the CoroutineExceptionHandler key, so failures that
        // escape the try block still emit FAILED for this item and get tracked.
        uploadJob = scope.launch(Dispatchers.IO + UploadExceptionHandler(CoroutineExceptionHandler, this@ChatDynamicFormMediaUploadHelperImpl, uploadMediaQueue)) {
            val media = MediaFile(uploadMediaQueue.fileName, uploadMediaQueue.contentType).apply {
                setMediaUri(uploadMediaQueue.mediaPath)
            }
            try {
                // This coroutine's own job and scope go to the router: uploadJob may not hold it yet
                // (the IO thread can get here before launch returns) or may hold a later upload's.
                val savedMediaData = coroutineContext.job.let { job -> mediaUploadRouter.uploadMediaFile(job, this, mutableListOf(media)) }
                val files = savedMediaData.getSafely(0)
                // Example: if the router returns one saved file, that file is attached to a
                // COMPLETED status for the input.
                if (files != null) {
                    updateUploadLiveData(uploadMediaQueue.inputId, MediaFileUploadData(uploadMediaQueue.fileId, UploadStatus.COMPLETED, uploadMediaQueue.mediaPath, files))
                } else {
                    updateUploadLiveData(uploadMediaQueue.inputId, MediaFileUploadData(uploadMediaQueue.fileId, UploadStatus.FAILED, uploadMediaQueue.mediaPath))
                }
            } catch (ex: Exception) {
                updateUploadLiveData(uploadMediaQueue.inputId, MediaFileUploadData(uploadMediaQueue.fileId, UploadStatus.FAILED, uploadMediaQueue.mediaPath))
            }
        }
    }

    /**
     * LiveData value must be set on the main thread, so callers on IO threads emit through a Main
     * launch instead.
     */
    fun updateUploadLiveData(inputId: String, mediaFileUploadData: MediaFileUploadData) {
        scope.launch(Dispatchers.Main) {
            uploadLiveData.value = Pair(inputId, mediaFileUploadData)
        }
    }

    /**
     * Carries the item being uploaded so an uncaught coroutine failure can still emit FAILED for
     * its input id.
     */
    private class UploadExceptionHandler(key: CoroutineContext.Key<*>, val impl: ChatDynamicFormMediaUploadHelperImpl, val data: UploadMediaQueueData) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            impl.updateUploadLiveData(data.inputId, MediaFileUploadData(data.fileId, UploadStatus.FAILED, data.mediaPath))
            // The failure is tracked under the ticket_media_upload_flow name.
            trackTopLevelCoroutineException(exception, genericIdentifier = "ticket_media_upload_flow")
        }
    }
}
