/*
 * Wraps one MediaPlayer for a chat voice-note bubble and exposes its state, position in
 * milliseconds and elapsed-time label as LiveData for a view to observe. setDownloadPath routes a
 * source: a network URL parks the player in the to-be-downloaded state until the view downloads it
 * and calls setFilePath with a local path, which resets the player and prepares it asynchronously.
 * Once it is prepared, the duration fills maxAudioTime and the label, and play starts a handler
 * loop that pushes the position each second until pause, completion, delete or clearing removes
 * it. Analytics events go out through trackJumboLog as an event name paired with a parameter map.
 */
package com.zomato.chatsdk.chatuikit.snippets.interaction

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.webkit.URLUtil
import android.widget.SeekBar
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.helpers.getTimeString
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.snippets.interaction.IChatSdkAudioPlayerViewModel.Companion.MEDIA_ERROR_SYSTEM
import com.zomato.chatsdk.chatuikit.snippets.interaction.IChatSdkAudioPlayerViewModel.Companion.PLAYER_STATE_DEFAULT
import com.zomato.chatsdk.chatuikit.snippets.interaction.IChatSdkAudioPlayerViewModel.Companion.PLAYER_STATE_INTERMEDIATE
import com.zomato.chatsdk.chatuikit.snippets.interaction.IChatSdkAudioPlayerViewModel.Companion.PLAYER_STATE_PAUSED
import com.zomato.chatsdk.chatuikit.snippets.interaction.IChatSdkAudioPlayerViewModel.Companion.PLAYER_STATE_PLAYING
import com.zomato.chatsdk.chatuikit.snippets.interaction.IChatSdkAudioPlayerViewModel.Companion.PLAYER_STATE_TO_BE_DOWNLOADED
import com.zomato.ui.atomiclib.init.AtomicUiKit
import java.util.HashMap

/**
 * Because it also implements the interface's seek bar listener, the view can attach this instance
 * directly to its SeekBar.
 */
open class ChatSdkAudioPlayerViewModel(val isAutoPlayEnabled : Boolean) : ViewModel(), IChatSdkAudioPlayerViewModel {

    /**
     * Holds one of the PLAYER_STATE_* codes, and onPlayPauseClicked branches on it.
     */
    final override val playerState = MutableLiveData<Int>()
    /**
     * Progress, maxAudioTime and seek positions share one unit, milliseconds, because
     * onStopTrackingTouch passes the bar's progress straight to seekTo.
     */
    final override val progress = MutableLiveData<Int>()
    final override val maxAudioTime = MutableLiveData<Int>()
    final override val audioTime = MutableLiveData<String>()
    /**
     * The value is always null, so observers must react to the act of setting it rather than to
     * its content.
     */
    final override val audioDeleteLD = MutableLiveData<Void?>()
    final override val trackJumboLog = MutableLiveData<Pair<String, HashMap<String, String>>>()
    final override val downloadAudio = MutableLiveData<Boolean>()
    private val mediaPlayer: MediaPlayer = MediaPlayer()
    /**
     * Created on first use. The no-arg Handler binds to the current thread's looper, and the
     * LiveData value setters it calls must run on the main thread.
     */
    private val seekbarHandler: Lazy<Handler> = lazy { Handler() }
    private var currentFilePath : String? = null
    /**
     * Both onCleared and clearPlayer reach the release code, so this flag keeps stop and release
     * to a single run.
     */
    private var isPlayerReleased = false

    companion object

    /**
     * Needed because the view model takes a constructor argument. It ignores modelClass, which is
     * why the cast is unchecked.
     */
    class Factory(val isAutoPlayEnabled: Boolean) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return ChatSdkAudioPlayerViewModel(isAutoPlayEnabled) as T
        }
    }

    init {
        progress.value = 0
        playerState.value = PLAYER_STATE_DEFAULT
        audioTime.value = AtomicUiKit.getString(R.string.chat_sdk_audio_time_default)
        // Set once here, before any setDataSource or prepare, so playback goes through the music
        // stream.
        mediaPlayer.setAudioAttributes(
            AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .build()
        )
    }

    /**
     * Network URLs are never prepared here; they wait for a download. Local paths are prepared at
     * once without autoplay.
     */
    override fun setDownloadPath(filePath : String) {
        currentFilePath = filePath
        if (URLUtil.isNetworkUrl(filePath)) {
            playerState.value = PLAYER_STATE_TO_BE_DOWNLOADED
        } else {
            setFilePath(currentFilePath, false)
        }
    }

    /**
     * True shows the in-progress state, in which taps are ignored; false returns to
     * to-be-downloaded so the next tap retries.
     */
    override fun setPlayerState(isDownloading: Boolean) {
       if(isDownloading) {
           playerState.value = PLAYER_STATE_INTERMEDIATE
       } else {
           playerState.value = PLAYER_STATE_TO_BE_DOWNLOADED
       }
    }

    override fun setDefaultDummyState() {
        playerState.value = PLAYER_STATE_DEFAULT
    }

    override fun setFilePath(filePath: String?, autoPlay: Boolean) {

        // A null path returns without touching state.
        filePath?: return

        try {
            this.currentFilePath = filePath
            mediaPlayer.apply {
                // Reset brings the player back to idle so a new data source can be set even while
                // an earlier file is loaded or playing.
                reset()
                setDataSource(filePath)
                // Returns immediately, so the duration is known only once handlePrepared runs.
                prepareAsync()

                setOnErrorListener(::handlePlayError)
                setOnPreparedListener {
                    handlePrepared(autoPlay, it)
                }

                setOnCompletionListener {
                    handleCompletion(filePath, it)
                }
            }
        } catch (e: Exception) {
            this.playerState.value = PLAYER_STATE_DEFAULT
            ChatUiKit.logChatException(e)
            trackJumboLog.value = Pair("AUDIO_MEDIA_OBJECT_PREP_EXCEPTION", hashMapOf())
        }
    }

    /**
     * Only the pair what=1 with extra=MEDIA_ERROR_SYSTEM goes unlogged; every other pair is
     * logged. Returning true marks the error as handled, so the completion listener is not
     * invoked. The to-be-downloaded state makes the next tap request a fresh download.
     */
    private fun handlePlayError(mp : MediaPlayer,what :Int, extra : Int) : Boolean {
        if (what != 1 || extra != MEDIA_ERROR_SYSTEM) {
            trackJumboLog.value = Pair("AUDIO_EVENT_PLAY_FAILED", hashMapOf(
                Pair("mp", mp.toString()),
                    Pair("what", what.toString()),
                    Pair("extra", extra.toString())))
        }
        this.playerState.value = PLAYER_STATE_TO_BE_DOWNLOADED
        return  true
    }

    private fun handlePrepared(autoPlay: Boolean, it: MediaPlayer) {
        val duration = mediaPlayer.duration
        // A duration of -1 means none is available, and the state is left as it was.
        if(duration == -1) return
        progress.value = 0
        maxAudioTime.value = duration
        audioTime.value = getTimeString(duration.toLong())
        this.playerState.value = PLAYER_STATE_DEFAULT
        if(autoPlay && !mediaPlayer.isPlaying) {
            play()
        }
    }

    /**
     * The tick loop is removed first so it cannot overwrite the reset progress. The label then
     * shows the full length, e.g. maxAudioTime 65000 gives getTimeString(65000).
     */
    private fun handleCompletion(filePath: String, it: MediaPlayer) {
        seekbarHandler.value.removeCallbacksAndMessages(null)
        audioTime.value = getTimeString((maxAudioTime.value ?: 0).toLong())
        mediaPlayer.seekTo(0)
        progress.value = 0
        playerState.value = PLAYER_STATE_DEFAULT
        trackJumboLog.value = Pair("AUDIO_EVENT_STOP", hashMapOf(
            Pair("file_path", filePath)
        ))
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // Pausing keeps the ticks from fighting the dragged thumb. Releasing the thumb does not
        // resume, so the user taps play again.
        pause()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        if (seekBar != null) {
            val progress = seekBar.progress
            mediaPlayer.seekTo(progress)
            audioTime.value = getTimeString(progress.toLong())
            trackJumboLog.value = Pair("AUDIO_EVENT_SEEK", hashMapOf(
                Pair("playback_time", mediaPlayer.currentPosition.toString()),
                Pair("playback_length", mediaPlayer.duration.toString()))
            )
        }
    }

    override fun onPlayPauseClicked() {
        // The values are posted, so they apply on a later main-thread pass. Until then
        // playerState.value still reads the old state.
        if (playerState.value == PLAYER_STATE_TO_BE_DOWNLOADED) {
            downloadAudio.postValue(true)
            playerState.postValue(PLAYER_STATE_INTERMEDIATE)
            return
        } else if (playerState.value == PLAYER_STATE_INTERMEDIATE) {
            return
        }

        if (mediaPlayer.isPlaying) {
            pause()
        } else {
            play()
        }
    }

    override fun play() {
        mediaPlayer.start()
        this.playerState.value = PLAYER_STATE_PLAYING

        // A position at the very end counts as a fresh start. With a duration of 30000 and a
        // position of 30000, pos is 0, so a replay logs AUDIO_EVENT_PLAY rather than RESUME.
        val pos = if (mediaPlayer.currentPosition == mediaPlayer.duration) 0 else mediaPlayer.currentPosition

        if (pos == 0) {
            trackJumboLog.value = Pair("AUDIO_EVENT_PLAY", hashMapOf(Pair("playback_length", mediaPlayer.duration.toString())))
        } else {
            trackJumboLog.value = Pair("AUDIO_EVENT_RESUME", hashMapOf(
                Pair("playback_time", pos.toString()),
                Pair("playback_length", mediaPlayer.duration.toString()))
            )
        }

        // Clears any earlier loop so repeated play calls do not stack two tickers.
        seekbarHandler.value.removeCallbacksAndMessages(null)
        seekbarHandler.value.post(object : Runnable {
            override fun run() {
                val pos = if (mediaPlayer.currentPosition == mediaPlayer.duration) 0 else mediaPlayer.currentPosition
                progress.value = pos
                audioTime.value = getTimeString(pos.toLong())
                // Reposts itself every 1000 ms and stops only when the callbacks are removed.
                seekbarHandler.value.postDelayed(this, 1000L)
            }
        })
    }

    override fun pause() {
        // Does nothing when the player is not playing, so state and events stay unchanged.
        if (mediaPlayer.isPlaying) {
            seekbarHandler.value.removeCallbacksAndMessages(null)
            this.playerState.value = PLAYER_STATE_PAUSED
            mediaPlayer.pause()
            trackJumboLog.value = Pair("AUDIO_EVENT_PAUSE", hashMapOf(
                Pair("playback_time", mediaPlayer.currentPosition.toString()),
                Pair("playback_length", mediaPlayer.duration.toString())))
        }
    }

    override fun resetToStart() {
        pause()

        // This seeks only when the state reads paused, whether from this call or an earlier one.
        // The progress and the label are reset in every case.
        if (playerState.value == PLAYER_STATE_PAUSED) {
            mediaPlayer.seekTo(0)
        }
        progress.value = 0
        audioTime.value = getTimeString((maxAudioTime.value ?: 0).toLong())
    }

    override fun onDeleteClicked() {
        seekbarHandler.value.removeCallbacksAndMessages(null)
        // Reset drops the data source, so setFilePath must run again before play.
        mediaPlayer.reset()
        progress.value = 0
        playerState.value = PLAYER_STATE_DEFAULT
        audioTime.value = AtomicUiKit.getString(R.string.chat_sdk_audio_time_default)
        audioDeleteLD.value = null
    }

    public final override fun onCleared() {
        super.onCleared()
        if (isPlayerReleased) return
        isPlayerReleased = true
        seekbarHandler.value.removeCallbacksAndMessages(null)
        // Stop runs before release, and the guard above keeps the pair from running twice.
        mediaPlayer.stop()
        mediaPlayer.release()
    }
    override fun clearPlayer() {
        onCleared()
    }

    /**
     * Shows a known length before preparation. handlePrepared later overwrites it with the
     * player's own duration.
     */
    override fun setMaxAudioTime(millisec: Int) {
        maxAudioTime.value = millisec
        audioTime.value = getTimeString(millisec.toLong())
    }

}
