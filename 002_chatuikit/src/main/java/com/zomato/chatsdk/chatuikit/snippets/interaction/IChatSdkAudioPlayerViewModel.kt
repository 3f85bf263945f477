/*
 * Contract between an audio bubble view and its view model: LiveData the view observes, commands
 * it issues, and the SeekBar.OnSeekBarChangeListener callbacks it inherits, so one object can back
 * the seek bar.
 */
package com.zomato.chatsdk.chatuikit.snippets.interaction

import android.widget.SeekBar
import androidx.lifecycle.LiveData
import java.util.HashMap

interface IChatSdkAudioPlayerViewModel : SeekBar.OnSeekBarChangeListener{

    val playerState: LiveData<Int>
    val progress: LiveData<Int>
    val audioTime: LiveData<String>
    val maxAudioTime: LiveData<Int>
    val audioDeleteLD: LiveData<Void?>
    val trackJumboLog : LiveData<Pair<String, HashMap<String, String>>>
    val downloadAudio: LiveData<Boolean>

    fun setDownloadPath(filePath : String)
    fun setPlayerState(isDownloading : Boolean)
    fun setDefaultDummyState()
    fun setFilePath(filePath: String?, autoPlay: Boolean)
    fun play()
    fun pause()
    fun resetToStart()
    fun onPlayPauseClicked()
    fun onDeleteClicked()
    fun clearPlayer()
    fun setMaxAudioTime(millisec: Int)

    companion object {
        // The state codes are only compared for equality, so their numbers imply no order.
        // MEDIA_ERROR_SYSTEM is the extra value that, paired with what 1, is not logged.
        const val PLAYER_STATE_PAUSED = 0
        const val PLAYER_STATE_PLAYING = 1
        const val PLAYER_STATE_DEFAULT = -1
        const val PLAYER_STATE_TO_BE_DOWNLOADED = -2
        const val PLAYER_STATE_INTERMEDIATE = 99
        const val SEEKBAR_PROPERTY = "progress"
        const val SEEKBAR_PROPERTY_ANIMATION_INTERVAL = 300L
        const val MEDIA_ERROR_SYSTEM = Int.MIN_VALUE
    }
}
