/*
 * Tracks one audio recording and publishes its state, timer text, output path and analytics events
 * as LiveData. A main-thread runnable ticks once a second, updating elapsedSeconds and timerText
 * until the maximum time is reached, then stops the recording. stopRecording discards recordings
 * shorter than the minimum time, setting state 0. Otherwise it finalises the recorder and
 * publishes the file path with state 2. The recorder must be assigned before stopRecording has any
 * effect.
 */
package com.zomato.chatsdk.chatsdk

import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiService
import com.zomato.chatsdk.chatuikit.helpers.getTimeString
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.ui.atomiclib.utils.nonNull
import java.io.File

class AudioRecordingRepository(
    chatCoreApiService:
    ChatCoreApiService
) : BaseCoroutineRepo() {

    val recordingState = MutableLiveData<Int>()
    val timerText = MutableLiveData<String?>()
    val recordingPath = MutableLiveData<String?>()
    val analyticsEvents = MutableLiveData<Pair<String, HashMap<String, String>>?>()

    var recorder: MediaRecorder? = null
    /**
     * The file name is fixed once at construction from the current time, so every recording from
     * this instance writes to the same path.
     */
    val outputFile = File(
        "${nonNull(
            ChatSdk.applicationContext
                ?.externalCacheDir?.absolutePath
        )}/chat_sdk_temp_audio_" +
            "${System.currentTimeMillis()}.aac"
    )

    /**
     * Starting at -1 lets the first tick increment to 0, so the timer first shows zero.
     */
    var elapsedSeconds = -1
    /**
     * The handler uses the main looper, which lets the runnable assign LiveData values directly.
     */
    val handler by lazy { Handler(Looper.getMainLooper()) }
    val timerRunnable = object : Runnable {
        override fun run() {
            val maxRecordTime = ChatSdkSettings.audioConfig.maxRecordTime ?: 60
            // With the default maximum of 60, the tick that finds elapsedSeconds at 60 stops the
            // recording instead of incrementing.
            if (elapsedSeconds == maxRecordTime) {
                stopRecording()
                trackEvent("audio_recording_max_time_reached")
            } else {
                elapsedSeconds++
                val elapsedTime = (elapsedSeconds * 1000.0).toLong()
                timerText.value = getTimeString(elapsedTime)
                handler.postDelayed(this, 1000L)
            }
        }
    }

    fun stopRecording() {
        // Returns early when there is no recorder or the state is already 2, so a second call does
        // not stop or release the recorder again.
        if (recorder == null || recordingState.value == 2) {
            return
        }

        // Cancels all pending timer ticks before the duration is judged.
        handler.removeCallbacksAndMessages(null)
        val minRecordTime = ChatSdkSettings.audioConfig.minRecordTime ?: 1

        // Recordings shorter than the minimum time are discarded
        if (elapsedSeconds < minRecordTime) {
            // The recorder is released without stop(), so no path is published. For example, with
            // the default minimum of 1, stopping at elapsedSeconds 0 is discarded.
            recorder?.release()
            recordingState.value = 0
            trackEvent("audio_recording_recorded_below_min_time")
            return
        }
        try {
            recorder?.stop()
            recorder?.release()
            recordingState.value = 2
            recordingPath.value = outputFile.absolutePath
            trackEvent(
                "audio_recording_stopped",
                "audio_recording_path" to outputFile.absolutePath
            )
        } catch (e: RuntimeException) {
            // MediaRecorder.stop() throws a RuntimeException when nothing valid was recorded. The
            // recording is then dropped as if too short, but no event is tracked.
            recorder?.release()
            recordingState.value = 0
        }
    }

    /**
     * Every event carries the elapsed seconds plus the minimum and maximum times with their
     * defaults. Metadata pairs are added afterwards, so a pair with the same key replaces the
     * default entry.
     */
    fun trackEvent(ename: String, vararg metadata: Pair<String, String>) {
        val map: HashMap<String, String> = hashMapOf(
            "recording_time_seconds" to elapsedSeconds.toString(),
            "min_time" to (ChatSdkSettings.audioConfig.minRecordTime ?: 1).toString(),
            "max_time" to (ChatSdkSettings.audioConfig.maxRecordTime ?: 60).toString()
        )
        if (metadata.isNotEmpty()) {
            map.putAll(metadata)
        }
        analyticsEvents.value = ename to map
    }
}
