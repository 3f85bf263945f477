/*
 * Exposes an AudioRecordingRepository's LiveData to the UI and starts a recording session on it. The
 * constructor starts the recorder's work in viewModelScope and re-exports four of its LiveData
 * fields. startRecording builds a MediaRecorder that writes AAC to the recorder's output file,
 * starts it, sets state 1, runs the timer runnable and tracks an event. onCleared hands cleanup
 * back to the recorder, and the factory passes its one AudioRecordingRepository into every ViewModel it
 * creates.
 */
package com.zomato.chatsdk.chatsdk

import android.media.MediaRecorder
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import java.util.HashMap

class AudioRecordingViewModel(
    val repository: AudioRecordingRepository,
) : ViewModel() {
    val recordingState: MutableLiveData<Int>
    val recordingMessage: MutableLiveData<String?>
    val audioUrl: MutableLiveData<String?>
    val logJumboEvent: MutableLiveData<Pair<String, HashMap<String, String>>?>

    init {
        // Started first and bound to viewModelScope, which is cancelled when this ViewModel is
        // cleared.
        repository.startWork(viewModelScope)
        recordingState = repository.recordingState
        recordingMessage = repository.timerText
        audioUrl = repository.recordingPath
        logJumboEvent = repository.analyticsEvents
    }

    fun startRecording() {
        repository.recorder = MediaRecorder()
        repository.recorder?.apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(repository.outputFile.absolutePath)
        }
        // Set to -1 just before the timer runnable is run below.
        repository.elapsedSeconds = -1
        try {
            repository.recorder?.prepare()
            repository.recorder?.start()
        } catch (e: Exception) {
            ChatUiKit.logChatException(e)
            repository.trackEvent("AUDIO_RECORDING_EXCEPTION")
            return
        }

        recordingState.value = 1
        repository.timerRunnable.run()
        repository.trackEvent("audio_recording_started")
    }

    override fun onCleared() {
        repository.clearState()
        super.onCleared()
    }

    class Factory(
        val repository: AudioRecordingRepository,
    ) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            AudioRecordingViewModel(repository) as T
    }
}
