/*
 * Re-encodes a video to H.264 with MediaTransformer, capping its width at a configured maximum
 * while keeping the aspect ratio. transcode works out the target size, builds a MediaFormat and
 * starts an asynchronous transform whose results reach the caller through TranscodeListener. On
 * completion the same metadata object is rewritten to describe the new file, and on success,
 * cancel or error the transformer is released.
 */
package com.zomato.chatsdk.chatsdk

import android.content.Context
import android.media.MediaFormat
import android.net.Uri
import androidx.core.net.toFile
import com.linkedin.android.litr.MediaTransformer
import com.linkedin.android.litr.TransformationListener
import com.linkedin.android.litr.analytics.TrackTransformationInfo
import com.zomato.chatsdk.chatuikit.data.MediaMetaData
import com.zomato.chatsdk.init.ChatSdk
import java.io.File

object VideoTranscoder {

    @JvmStatic
    fun transcode(
        metaData: MediaMetaData,
        outputFile: File,
        requestId: String,
        listener: TranscodeListener
    ) {
        // Without an application context the call returns at once and the listener is never
        // called.
        val context: Context = ChatSdk.getApplicationContext() ?: return

        // create MediaTransformer
        val mediaTransformer = MediaTransformer(context)

        val width = metaData.width
        val height = metaData.height

        lateinit var outputFormat: MediaFormat

        // Example with a maximum of 1280: a 1920x1080 source gives 1280x720, since 1280/1920*1080
        // = 720; narrower sources keep their size, and unknown sizes use the maximum width with
        // 1.5 times that as height.
        val (outputW, outputH) = if (width != null && height != null) {
            val h = height.toInt()
            val w = width.toInt()
            if (w > ChatSdkSettings.videoCompressionMaxWidth) {
                val maxW = ChatSdkSettings.videoCompressionMaxWidth
                val maxH = (maxW / (w * 1.0) * h).toInt()
                Pair(maxW, maxH)
            } else {
                Pair(w, h)
            }
        } else {
            val maxW = ChatSdkSettings.videoCompressionMaxWidth
            val maxH = maxW * 3 / 2
            Pair(maxW, maxH)
        }

        // configure video format
        MediaFormat().let {
            outputFormat = it
            it.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC)
            // Width and Height should be Multiple of 2
            if (outputW % 2 != 0) {
                it.setInteger(MediaFormat.KEY_WIDTH, outputW + 1)
            } else {
                it.setInteger(MediaFormat.KEY_WIDTH, outputW)
            }
            if (outputH % 2 != 0) {
                it.setInteger(MediaFormat.KEY_HEIGHT, outputH + 1)
            } else {
                it.setInteger(MediaFormat.KEY_HEIGHT, outputH)
            }
            // Pixels times 30 fps times 0.25; for 1280x720 that is 6,912,000 bits per second.
            it.setInteger(
                MediaFormat.KEY_BIT_RATE,
                (outputW * outputH * 30 * 0.25f).toInt()
            )
            it.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5)

            it.setInteger(MediaFormat.KEY_FRAME_RATE, 30)
        }

        // start transformation request
        mediaTransformer.transform(
            requestId,
            Uri.parse(metaData.image_path),
            outputFile.path,
            outputFormat,
            null,
            object : TransformationListener {
                // Gives the transformer to the caller once work starts, so it can hold a reference
                // while the transform runs.
                override fun onStarted(id: String) {
                    listener.onTransformerReady(mediaTransformer)
                }

                override fun onProgress(id: String, progress: Float) {}

                override fun onCompleted(
                    id: String,
                    trackTransformationInfos: List<TrackTransformationInfo>?
                ) {
                    // Delete the original file only if it is stored in the app's files directory.
                    metaData.image_path?.let { originalFile ->
                        val appContext = ChatSdk.getApplicationContext()
                        // An original file is deleted only when its path contains the app's files
                        // directory path; without a context nothing is deleted.
                        val isInFilesDir = if (appContext == null) {
                            false
                        } else {
                            originalFile.contains(appContext.filesDir.path)
                        }
                        if (isInFilesDir) {
                            Uri.parse(originalFile).toFile().delete()
                        }
                    }
                    // metaData is changed in place to point at the output as a URI string, and its
                    // width and height are the even-rounded values from outputFormat.
                    metaData.image_path = outputFile.toURI().toString()
                    metaData.output_image_path = metaData.image_path
                    metaData.width = outputFormat.getInteger(MediaFormat.KEY_WIDTH)
                    metaData.height = outputFormat.getInteger(MediaFormat.KEY_HEIGHT)
                    metaData.size = outputFile.length()
                    listener.onTranscodeSuccess(metaData)
                    // Release comes after the success callback, so the listener runs before the
                    // transformer is freed.
                    mediaTransformer.release()
                }

                override fun onCancelled(
                    id: String,
                    trackTransformationInfos: List<TrackTransformationInfo>?
                ) {
                    listener.onCancel()
                    mediaTransformer.release()
                }

                override fun onError(
                    id: String,
                    cause: Throwable?,
                    trackTransformationInfos: List<TrackTransformationInfo>?
                ) {
                    listener.onTranscodeError(cause)
                    mediaTransformer.release()
                }
            },
            null
        )
    }

    /**
     * After success, error or cancel the transformer is released, so a reference obtained in
     * onTransformerReady then points to a released transformer.
     */
    interface TranscodeListener {
        fun onTransformerReady(transformer: MediaTransformer)

        fun onTranscodeSuccess(metaData: MediaMetaData)

        fun onTranscodeError(cause: Throwable?)

        fun onCancel()
    }
}
