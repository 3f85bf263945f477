// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.utils

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.zomato.ui.lib.organisms.bottomsheet.VoiceListeningBottomsheet
import java.lang.ref.WeakReference

/** Request code of the system speech screen that [startSpeechRecognition] falls back to. */
const val SPEECH_RECOGNITION_REQUEST_CODE = 7

/**
 * Lets the user speak: shows [bottomSheet] with [listeningText], which listens and hands the text
 * to its listener. When the app may not record audio or the device has no recogniser, the
 * system speech screen is opened instead; its result comes back to the activity's
 * onActivityResult with [SPEECH_RECOGNITION_REQUEST_CODE] and the texts in
 * RecognizerIntent.EXTRA_RESULTS.
 */
fun startSpeechRecognition(
    activityRef: WeakReference<out FragmentActivity>,
    bottomSheet: VoiceListeningBottomsheet,
    listeningText: String
) {
    val activity = activityRef.get() ?: return
    val mayRecord = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) ==
        PackageManager.PERMISSION_GRANTED
    if (!mayRecord || !SpeechRecognizer.isRecognitionAvailable(activity)) {
        @Suppress("DEPRECATION")
        activity.startActivityForResult(
            Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                putExtra(RecognizerIntent.EXTRA_PROMPT, listeningText)
            },
            SPEECH_RECOGNITION_REQUEST_CODE
        )
        return
    }
    bottomSheet.setListeningText(listeningText)
    bottomSheet.show(activity.supportFragmentManager, VoiceListeningBottomsheet.TAG)
}
