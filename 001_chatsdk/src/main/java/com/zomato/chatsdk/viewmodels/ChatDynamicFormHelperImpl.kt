/*
 * Keeps the state of a dynamic ticket form held in repo.ticketForms: text values, touched flags,
 * validation, and the files picked for each attachment input. Picked files are added to their
 * input's selectedFiles. They are prepared on an IO coroutine according to MIME type and put on a
 * FIFO uploadQueue. processNextUpload hands one queued item at a time to repo.enqueueUpload.
 * fileUploadObserver copies each reported status back onto the matching file and starts the next
 * item once that status is no longer UPLOADING. Every change reaches the UI either as a fresh
 * LocalMediaFile list on filesByInput or as an input id on refreshedInputId. interaction must be
 * assigned before anything launches coroutines or reports idleness.
 */
package com.zomato.chatsdk.viewmodels

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.linkedin.android.litr.MediaTransformer
import com.zomato.android.zmediakit.utils.FileUtils
import com.zomato.chatsdk.chatcorekit.network.helpers.ChatCoreMediaMetadata
import com.zomato.chatsdk.chatcorekit.network.request.SupportedContentTypes
import com.zomato.chatsdk.chatcorekit.network.response.BaseChatInputField
import com.zomato.chatsdk.chatcorekit.network.response.ChatInputAttachmentData
import com.zomato.chatsdk.chatcorekit.network.response.ChatInputFieldData
import com.zomato.chatsdk.chatcorekit.network.response.ChatInputTextData
import com.zomato.chatsdk.chatcorekit.network.response.MediaFileUploadData
import com.zomato.chatsdk.chatcorekit.network.response.UploadStatus
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.chatcorekit.utils.dataClassToString
import com.zomato.chatsdk.chatsdk.ChatMediaUtils
import com.zomato.chatsdk.chatsdk.ChatUploadManager
import com.zomato.chatsdk.chatsdk.VideoTranscoder
import com.zomato.chatsdk.chatuikit.data.MediaMetaData
import com.zomato.chatsdk.chatuikit.data.MediaUploadStatus
import com.zomato.chatsdk.repositories.data.UploadMediaQueueData
import com.zomato.chatsdk.viewmodels.helpers.LocalMediaFile
import com.zomato.lifecycle.ObserverNullable
import java.util.ArrayDeque
import java.util.Queue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChatDynamicFormHelperImpl(val repo: ChatUploadManager) {
    /**
     * Must be set before first use, since its scope runs every coroutine launched here; as a
     * lateinit, reading it earlier throws.
     */
    lateinit var interaction: Interaction

    /**
     * Carries one input's whole file list per emission, so an observer keys by the first element
     * to know which attachment field to redraw; it is only set on the main thread, from
     * refreshFilesStatusInUi.
     */
    val filesByInput = MutableLiveData<Pair<String, List<LocalMediaFile>>>()

    /**
     * Items wait here in arrival order and only processNextUpload removes them; isUploading stays
     * true from the first item sent until a call finds the queue empty.
     */
    val uploadQueue: Queue<UploadMediaQueueData> = ArrayDeque()
    var isUploading: Boolean = false

    // Files removed while still waiting in the queue; skipped when their turn comes.
    val cancelledFileIds = HashSet<String>()
    /**
     * Holds the transformer most recently reported by a transcode so removeFile can cancel by file
     * id; every transcode callback sets it back to null.
     */
    var mediaTransformer: MediaTransformer? = null

    /**
     * Receives the id of an input whose touched flag or value changed, telling the UI to redraw
     * that field.
     */
    val refreshedInputId = MutableLiveData<String>()

    /**
     * For an (inputId, upload data) pair, copies status, uploadedData and uriString onto the
     * matching selected file, redraws and reports idleness. It then advances the queue for any
     * status other than UPLOADING, so queued items go out one after another. If the file was
     * already removed, nothing is updated but the queue still advances.
     */
    val fileUploadObserver =
        ObserverNullable<Pair<String, MediaFileUploadData>> { (inputId, uploadData) ->
            val selectedFiles = getAttachmentData(inputId)?.selectedFiles
            val fileToUpdate = selectedFiles?.find { it.matchesFileId(uploadData.fileId) }

            fileToUpdate?.apply {
                status = uploadData.status
                uploadedData = uploadData.uploadedData
                uriString = uploadData.uriString
            }

            refreshFilesStatusInUi(inputId)

            interaction.onQueueIdle()

            if (uploadData.status != UploadStatus.UPLOADING) {
                processNextUpload()
            }
        }

    private fun MediaFileUploadData.matchesFileId(fileId: String) = this.fileId == fileId

    /**
     * Returns the input's content only when it is attachment data; a missing input or other
     * content gives null, and callers then skip their work.
     */
    fun getAttachmentData(inputId: String): ChatInputAttachmentData? {
        val attachmentInput = findInputField(inputId) ?: return null
        return attachmentInput.content as? ChatInputAttachmentData
    }

    /**
     * Flattens the input fields of all ticket forms in order and returns the first whose id
     * matches, so with duplicate ids the earliest wins. Returns null when ticketForms is null or
     * nothing matches.
     */
    fun findInputField(inputId: String): BaseChatInputField? {
        return repo.ticketForms?.flatMap { ticketFormData ->
            ticketFormData.inputFields.orEmpty()
        }?.find { input ->
            input.id == inputId
        }
    }

    /**
     * Marks the field touched so its validation state shows, then posts the id for a redraw, even
     * when no field matches. Uses setValue, so it must run on the main thread.
     */
    fun onInputTouched(inputId: String) {
        findInputField(inputId)?.touched = true
        refreshedInputId.value = inputId
    }

    /**
     * Each uri becomes a new entry with a fresh id and PROCESSING status. The entries are appended
     * to selectedFiles, which is created on first use, and then prepared for upload. If the input
     * is not an attachment field, the files are not stored, but uploadFiles still runs on them.
     */
    fun addFiles(inputId: String, uriList: List<String>) {
        val attachmentData = getAttachmentData(inputId)
        if (attachmentData?.selectedFiles == null) {
            attachmentData?.selectedFiles = ArrayList()
        }

        val filesData = uriList.map { uri ->
            MediaFileUploadData(ChatMediaUtils.generateUniqueId(), UploadStatus.PROCESSING, uri)
        }

        attachmentData?.selectedFiles?.addAll(filesData)
        refreshFilesStatusInUi(inputId)

        uploadFiles(inputId, filesData)
        onInputTouched(inputId)
    }

    /**
     * Rebuilds the UI list on the main thread, since callers run on IO and callback threads.
     * PROCESSING_FAILED and FAILED show as TO_BE_UPLOADED and SUCCESS shows no status; every other status
     * shows as UPLOADING. An input without attachment data emits an empty list.
     */
    fun refreshFilesStatusInUi(inputId: String) {
        interaction.scope.launch(Dispatchers.Main + StatusExceptionHandler()) {
            val files =
                getAttachmentData(inputId)?.selectedFiles?.map { fileUploadData ->
                    LocalMediaFile(
                        fileId = fileUploadData.fileId,
                        uriString = fileUploadData.uriString,
                        uploadStatus =
                            when (fileUploadData.status) {
                                UploadStatus.PROCESSING_FAILED,
                                UploadStatus.FAILED,
                                -> MediaUploadStatus.TO_BE_UPLOADED
                                UploadStatus.SUCCESS -> null
                                else -> MediaUploadStatus.UPLOADING
                            },
                    )
                }.orEmpty()

            filesByInput.value = Pair(inputId, files)
        }
    }

    /**
     * Prepares each file by MIME type and enqueues it. A file whose MIME type cannot be read is
     * skipped without any status change, and the call does nothing without a context. Metadata
     * already stored on a file is reused, so a retry does not redo image or cache work.
     */
    fun uploadFiles(inputId: String, selectedFiles: List<MediaFileUploadData>) {
        interaction.scope.launch(Dispatchers.IO + UploadExceptionHandler()) {
            val context = ChatCoreResourceUtils.getContext() ?: return@launch

            for (selectedFile in selectedFiles) {
                val uri = Uri.parse(selectedFile.uriString)
                val mimeType = FileUtils.getMimeType(uri, context) ?: continue
                // Checks use contains, in this order, so image/png takes the image branch and any
                // type naming none of image, audio or video takes the generic branch.
                when {
                    mimeType.contains("image") -> {
                        if (selectedFile.metadata == null) {
                            selectedFile.metadata = ChatMediaUtils.createImageMetaData(selectedFile.uriString)?.let { it ->
                                ChatCoreMediaMetadata(
                                    size = it.size,
                                    imagePath = it.image_path,
                                    outputImagePath = it.output_image_path,
                                    createdAt = it.created_at,
                                    modifiedAt = it.modified_at,
                                    latitude = it.latitude,
                                    longitude = it.longitude,
                                    height = it.height,
                                    width = it.width,
                                    displayName = it.display_name,
                                    duration = it.duration,
                                    source = it.source,
                                )
                            }
                        }

                        // Points the entry at the processed image, so the preview and any retry
                        // use that output rather than the picked uri.
                        selectedFile.metadata?.outputImagePath?.let { selectedFile.uriString = it }

                        refreshFilesStatusInUi(inputId)
                        // Queued only when both a display name and an output path exist; otherwise
                        // the file keeps its status and nothing is queued.
                        selectedFile.metadata?.displayName?.let { displayName ->
                            selectedFile.metadata?.outputImagePath?.let { imagePath ->
                                val filePath = ChatMediaUtils.generateFileName(displayName)
                                queueUpload(
                                    UploadMediaQueueData(
                                        inputId = inputId,
                                        fileId = selectedFile.fileId,
                                        mediaPath = imagePath,
                                        contentType = SupportedContentTypes.IMAGE.value,
                                        fileName = filePath,
                                    ),
                                )
                            }
                        }
                    }
                    // Audio is queued straight from the file's own uriString, with a file name
                    // generated from "aac".
                    mimeType.contains("audio") -> {
                        val mediaDuration = FileUtils.getMediaDuration(uri, context)
                        if (selectedFile.metadata == null) {
                            selectedFile.metadata =
                                ChatMediaUtils.buildAudioMetaData(mediaDuration, selectedFile.uriString)?.let { it ->
                                    ChatCoreMediaMetadata(
                                        size = it.size,
                                        imagePath = it.image_path,
                                        outputImagePath = it.output_image_path,
                                        createdAt = it.created_at,
                                        modifiedAt = it.modified_at,
                                        latitude = it.latitude,
                                        longitude = it.longitude,
                                        height = it.height,
                                        width = it.width,
                                        displayName = it.display_name,
                                        duration = it.duration,
                                        source = it.source,
                                    )
                                }
                        }
                        refreshFilesStatusInUi(inputId)

                        val fileName = ChatMediaUtils.generateFileName("aac")
                        queueUpload(
                            UploadMediaQueueData(
                                inputId = inputId,
                                fileId = selectedFile.fileId,
                                mediaPath = selectedFile.uriString,
                                contentType = SupportedContentTypes.AUDIO.value,
                                fileName = fileName,
                            ),
                        )
                    }
                    mimeType.contains("video") -> {
                        // Built from the source on every pass, including a FAILED retry that uses
                        // the stored metadata instead.
                        val metaData = ChatMediaUtils.buildVideoMetaData(FileUtils.getMediaDuration(uri, context), selectedFile.uriString)

                        // A previously failed upload already has compressed metadata; only re-enqueue it.
                        if (selectedFile.status == UploadStatus.FAILED) {
                            // With no stored metadata, nothing is queued and the file stays
                            // FAILED.
                            selectedFile.metadata?.let { enqueueVideo(it, selectedFile.fileId, inputId) }
                            continue
                        }

                        val fileId = selectedFile.fileId

                        // Missing metadata, like a missing temp file below, ends preparation with
                        // PROCESSING_FAILED so that the file can be retried.
                        if (metaData == null) {
                            markFileFailed(fileId, inputId)
                            continue
                        }

                        ZChatSDKLogger.trackJumboLogs("VIDEO_PROCESSING_STARTED", metadata = dataClassToString(metaData))

                        val displayName = metaData.display_name ?: ""
                        val file = ChatMediaUtils.getTempFile(displayName)

                        if (file == null) {
                            markFileFailed(fileId, inputId)
                            continue
                        }

                        // The listener alone decides whether this video is queued: only
                        // onTranscodeSuccess enqueues it.
                        VideoTranscoder.transcode(metaData, file, fileId, object : VideoTranscoder.TranscodeListener {
                            override fun onTransformerReady(transformer: MediaTransformer) {
                                mediaTransformer = transformer
                            }

                            override fun onTranscodeSuccess(newMetaData: MediaMetaData) {
                                ZChatSDKLogger.trackJumboLogs("VIDEO_PROCESSING_DONE", metadata = dataClassToString(newMetaData))
                                // The form update and queueing run on the main thread;
                                // mediaTransformer is cleared right after this launch is issued,
                                // not after it completes.
                                interaction.scope.launch(Dispatchers.Main + VideoCompressionExceptionHandler()) {
                                    val newChatMediaMetaData =
                                        ChatCoreMediaMetadata(
                                            size = newMetaData?.size,
                                            imagePath = newMetaData?.image_path,
                                            outputImagePath = newMetaData?.output_image_path,
                                            createdAt = newMetaData?.created_at,
                                            modifiedAt = newMetaData?.modified_at,
                                            latitude = newMetaData?.latitude,
                                            longitude = newMetaData?.longitude,
                                            height = newMetaData?.height,
                                            width = newMetaData?.width,
                                            displayName = newMetaData?.display_name,
                                            duration = newMetaData?.duration,
                                            source = newMetaData?.source,
                                        )

                                    getAttachmentData(inputId)
                                        ?.selectedFiles
                                        ?.firstOrNull { it.matchesFileId(fileId) }
                                        ?.apply {
                                            metadata = newChatMediaMetaData
                                            // The compressed file's imagePath becomes the preview
                                            // uri, and enqueueVideo uses the same path as the
                                            // upload source.
                                            newChatMediaMetaData.imagePath?.let { uriString = it }
                                        }
                                    refreshFilesStatusInUi(inputId)
                                    enqueueVideo(newChatMediaMetaData, fileId, inputId)
                                }
                                mediaTransformer = null
                            }

                            override fun onTranscodeError(error: Throwable?) {
                                ZChatSDKLogger.trackJumboLogs("VIDEO_PROCESSING_FAILED", metadata = error?.stackTraceToString())
                                // Sets PROCESSING_FAILED, which retryFailedUploads also picks up.
                                markFileFailed(fileId, inputId)
                                mediaTransformer = null
                            }

                            override fun onCancel() {
                                ZChatSDKLogger.trackJumboLogs("VIDEO_PROCESSING_CANCELED")
                                // A cancel only clears the transformer; removeFile drops the file
                                // from the list itself.
                                mediaTransformer = null
                            }
                        })
                    }
                    else -> {
                        if (selectedFile.metadata == null) {
                            // Other files are copied to cache first. The upload below reads
                            // imagePath rather than outputImagePath and sends the raw MIME type as
                            // its content type.
                            selectedFile.metadata = ChatMediaUtils.copyFileToCache(selectedFile.uriString)?.let {
                                ChatCoreMediaMetadata(
                                    size = it.size,
                                    imagePath = it.image_path,
                                    outputImagePath = it.output_image_path,
                                    createdAt = it.created_at,
                                    modifiedAt = it.modified_at,
                                    latitude = it.latitude,
                                    longitude = it.longitude,
                                    height = it.height,
                                    width = it.width,
                                    displayName = it.display_name,
                                    duration = it.duration,
                                    source = it.source,
                                )
                            }
                        }

                        selectedFile.metadata?.displayName?.let { displayName ->
                            selectedFile.metadata?.imagePath?.let { imagePath ->
                                val filePath = ChatMediaUtils.generateFileName(displayName)
                                queueUpload(
                                    UploadMediaQueueData(
                                        inputId = inputId,
                                        fileId = selectedFile.fileId,
                                        mediaPath = imagePath,
                                        contentType = mimeType,
                                        fileName = filePath,
                                    ),
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Queues a transcoded video under a name generated from its display name, using its compressed
     * path. If either value is null, the video is never queued and keeps its current status.
     */
    fun enqueueVideo(
        newMetaData: ChatCoreMediaMetadata,
        fileId: String,
        inputId: String,
    ) {
        newMetaData.displayName?.let { displayName ->
            newMetaData.imagePath?.let { imagePath ->
                val filePath = ChatMediaUtils.generateFileName(displayName)
                queueUpload(
                    UploadMediaQueueData(
                        inputId = inputId,
                        fileId = fileId,
                        mediaPath = imagePath,
                        contentType = SupportedContentTypes.VIDEO.value,
                        fileName = filePath,
                    ),
                )
            }
        }
    }

    /**
     * Adds an item to the queue, which files added on IO threads and upload callbacks on the main
     * thread share. Starts the queue only when it is idle; while an upload is running, this item
     * is picked up after the current one finishes.
     */
    @Synchronized
    private fun queueUpload(item: UploadMediaQueueData) {
        uploadQueue.add(item)
        if (!isUploading) processNextUpload()
    }

    /**
     * Sends the head of the queue to the repository and drops items whose ids were cancelled while
     * waiting. For example, with queue [A, B] and A cancelled, A is removed, its id leaves the
     * set, and the recursive call sends B. Only a call that finds the queue empty resets
     * isUploading and reports onQueueIdle.
     */
    @Synchronized
    fun processNextUpload() {
        if (uploadQueue.isEmpty()) {
            isUploading = false
            interaction.onQueueIdle()
            return
        }

        isUploading = true
        val nextItem = uploadQueue.remove()

        if (cancelledFileIds.contains(nextItem.fileId)) {
            cancelledFileIds.remove(nextItem.fileId)
            processNextUpload()
            return
        }
        repo.enqueueUpload(nextItem)
    }

    /**
     * Cancels any transcode of this file, then stops its upload. If the repository's current
     * upload is this input and file, the running job is cancelled; otherwise the id is recorded so
     * processNextUpload skips it. The file is then removed, and the field is redrawn and touched.
     */
    fun removeFile(inputId: String, fileId: String) {
        mediaTransformer?.cancel(fileId)

        val isCurrentlyUploading = (repo.mediaUploads.value as? Pair<*, *>)?.let { (id, data) ->
            id == inputId && (data as? MediaFileUploadData)?.fileId == fileId
        } ?: false

        if (isCurrentlyUploading) {
            repo.uploadJob?.cancel()
        } else {
            cancelledFileIds.add(fileId)
        }

        val selectedFiles = getAttachmentData(inputId)?.selectedFiles
        selectedFiles?.removeAll { it.matchesFileId(fileId) }
        refreshFilesStatusInUi(inputId)
        onInputTouched(inputId)
    }

    /**
     * Runs preparation again for one stored file. Stored metadata is reused, so a FAILED video is
     * re-queued without transcoding.
     */
    fun retryUpload(inputId: String, fileId: String) {
        val selectedFiles = getAttachmentData(inputId)?.selectedFiles ?: return
        val fileToRetry = selectedFiles.find { it.matchesFileId(fileId) }
        fileToRetry?.let { uploadFiles(inputId, listOf(it)) }
    }

    /**
     * PROCESSING_FAILED marks a failure during local preparation, as opposed to FAILED from an
     * upload; nothing happens if the file is already gone.
     */
    fun markFileFailed(fileId: String, inputId: String) {
        val selectedFiles = getAttachmentData(inputId)?.selectedFiles ?: return
        val failedFile = selectedFiles.find { it.matchesFileId(fileId) }
        failedFile?.let {
            it.status = UploadStatus.PROCESSING_FAILED
            refreshFilesStatusInUi(inputId)
        }
    }

    /**
     * Stores the text and sets touched only when it exceeds maxTextLength, so the error shows at
     * once. With a limit of 10, a 12-character text sets touched and a 10-character one does not.
     * The id is posted every time.
     */
    fun setTextInputValue(inputId: String, text: String) {
        val textInputField = findInputField(inputId)
        val textData = textInputField?.content as? ChatInputTextData
        textData?.editTextValue = text

        val maxLength = textData?.maxTextLength
        if (textData != null && maxLength != null && text.length > maxLength) {
            textInputField?.touched = true
        }
        refreshedInputId.value = inputId
    }

    /**
     * Touches every field and posts each id so all of them redraw their errors. The form fails if
     * any field with isOptional == false holds ChatInputFieldData whose isValid() is false. A null
     * isOptional, or content of another type, never fails it. The elvis block runs only when
     * ticketForms is null, so a missing form is invalid.
     */
    fun validateForm(): Boolean {
        val inputs = repo.ticketForms?.flatMap { it.inputFields.orEmpty() }
        var isFormValid = true

        inputs?.forEach { field ->
            field.touched = true
            field.id?.let { refreshedInputId.value = it }
            val data = field.content as? ChatInputFieldData
            if (field.isOptional == false && data?.isValid() == false) {
                isFormValid = false
            }
        } ?: { isFormValid = false }.invoke()

        return isFormValid
    }

    /**
     * Gathers the FAILED and PROCESSING_FAILED files of each attachment field and prepares them
     * again; return@forEach skips fields with other content.
     */
    fun retryFailedUploads() {
        repo.ticketForms?.flatMap { it.inputFields.orEmpty() }?.forEach { field ->
            val failedFiles = (field.content as? ChatInputAttachmentData)
                ?.selectedFiles
                ?.filter { it.status == UploadStatus.FAILED || it.status == UploadStatus.PROCESSING_FAILED }
                ?: return@forEach
            field.id?.let { uploadFiles(it, failedFiles) }
        }
    }

    /**
     * Supplied by the owner: scope runs every coroutine launched here, and onQueueIdle is called
     * when the queue drains and after every upload status update.
     */
    interface Interaction {
        fun onQueueIdle()

        val scope: CoroutineScope
    }
}
