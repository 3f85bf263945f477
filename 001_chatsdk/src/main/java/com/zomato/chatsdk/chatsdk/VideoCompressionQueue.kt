/*
 * Runs queued video transcodes one at a time. Callers add VideoCompressionData to pendingQueue and
 * call processNext. processNext starts a transcode only when none is running, and the processing
 * flag guards this. Each VideoTranscoder callback clears the flag and reports the result to the
 * listener. It then clears the listener's transformer handle and calls processNext again, so the
 * queue drains in FIFO order. While a transcode runs the listener holds its MediaTransformer;
 * afterwards it receives null.
 */
package com.zomato.chatsdk.chatsdk

import com.linkedin.android.litr.MediaTransformer
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.dataClassToString
import com.zomato.chatsdk.chatuikit.data.MediaMetaData
import com.zomato.chatsdk.chatuikit.data.VideoCompressionData
import java.util.ArrayDeque
import java.util.Queue

class VideoCompressionQueue(
    val listener: MediaProcessListener? = null,
) {
    /**
     * FIFO queue filled by callers; ArrayDeque rejects null elements.
     */
    val pendingQueue: Queue<VideoCompressionData> = ArrayDeque()
    /**
     * True from the start of a transcode until one of its callbacks runs.
     */
    var processing = false

    fun processNext() {
        if (pendingQueue.isEmpty()) {
            processing = false
            return
        }
        // While a transcode is running this call does nothing; the item stays queued and is picked
        // up by that transcode's callback.
        if (!processing) {
            processing = true
            val videoCompressionData = pendingQueue.remove()
            val key = videoCompressionData?.key
            val mediaMetaData = videoCompressionData?.mediaMetaData
            val messageId = videoCompressionData?.messageId
            // An empty name is used when metadata is missing, and that item is then dropped by the
            // check below anyway.
            val tempFile =
                ChatMediaUtils.getTempFile(
                    mediaMetaData?.display_name ?: "",
                )

            // Items missing a temp file, metadata, key or message id are dropped; a failure is
            // reported only when the message id is known.
            if (tempFile == null || mediaMetaData == null || key == null || messageId == null) {
                if (messageId != null) {
                    listener?.onMediaFailed(messageId)
                }
                processing = false
                processNext()
                return
            }

            // Transcode the video into the temp file
            ZChatSDKLogger.trackJumboLogs(
                "VIDEO_PROCESSING_STARTED",
                data = dataClassToString(mediaMetaData),
            )
            VideoTranscoder.transcode(
                mediaMetaData,
                tempFile,
                messageId,
                object : VideoTranscoder.TranscodeListener {
                    override fun onTransformerReady(mediaTransformer: MediaTransformer) {
                        listener?.onTransformerReady(mediaTransformer)
                    }

                    override fun onTranscodeSuccess(newMetadata: MediaMetaData) {
                        ZChatSDKLogger.trackJumboLogs(
                            "VIDEO_PROCESSING_DONE",
                            data = dataClassToString(newMetadata),
                        )
                        // Cleared before notifying so that processNext below can start the next
                        // item.
                        processing = false
                        listener?.onMediaProcessed(messageId, key, newMetadata)
                        listener?.onTransformerReady(null)
                        processNext()
                    }

                    override fun onTranscodeError(error: Throwable?) {
                        ZChatSDKLogger.trackJumboLogs(
                            "VIDEO_PROCESSING_FAILED",
                            data = error?.stackTraceToString(),
                        )
                        processing = false
                        listener?.onMediaFailed(messageId)
                        listener?.onTransformerReady(null)
                        processNext()
                    }

                    // A cancelled transcode reports neither success nor failure for its message;
                    // it only releases the transformer and moves on.
                    override fun onCancel() {
                        processing = false
                        ZChatSDKLogger.trackJumboLogs("VIDEO_PROCESSING_CANCELED")
                        listener?.onTransformerReady(null)
                        processNext()
                    }
                },
            )
        }
    }
}
