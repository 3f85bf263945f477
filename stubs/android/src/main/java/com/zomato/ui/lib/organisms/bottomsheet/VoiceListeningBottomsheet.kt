// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.organisms.bottomsheet

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.getColorFromAttr
import com.zomato.ui.atomiclib.utils.setTextData
import com.zomato.ui.lib.R
import java.io.Serializable
import java.lang.ref.WeakReference

/**
 * A bottom sheet that listens to the user: it runs the platform speech recogniser while it is
 * shown, shows what it hears, and hands the final text to its [VoicetoTextListener] before
 * closing. When nothing is understood it offers to try again.
 */
class VoiceListeningBottomsheet : BottomSheetDialogFragment() {

    /** Gets the text the user spoke. */
    interface VoicetoTextListener {
        fun onVoiceResults(input: String)
    }

    /** Where the sheet was opened from and the example phrase it shows the user. */
    class InitModal(val source: String, val suggestionText: String?) : Serializable

    companion object {
        const val TAG = "VoiceListeningBottomsheet"
        private const val ARG_INIT_MODEL = "init_model"
        private const val ARG_LISTENING_TEXT = "listening_text"

        fun newInstance(initModel: InitModal): VoiceListeningBottomsheet =
            VoiceListeningBottomsheet().apply {
                arguments = Bundle().apply { putSerializable(ARG_INIT_MODEL, initModel) }
            }
    }

    private var listener: WeakReference<VoicetoTextListener>? = null
    private var recognizer: SpeechRecognizer? = null
    private var titleView: ZTextView? = null
    private var heardView: ZTextView? = null
    private var micView: View? = null
    private var retryButton: ZButton? = null

    fun setVoicetoTextListener(listener: WeakReference<VoicetoTextListener>) {
        this.listener = listener
    }

    /** The text shown while the sheet listens. */
    internal fun setListeningText(text: String) {
        arguments = (arguments ?: Bundle()).apply { putString(ARG_LISTENING_TEXT, text) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val base = resources.getDimensionPixelOffset(R.dimen.sushi_spacing_base)
        val micSize = resources.getDimensionPixelOffset(R.dimen.ui_lib_voice_mic_size)
        val initModel = arguments?.getSerializable(ARG_INIT_MODEL) as? InitModal
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(base, base * 2, base, base * 2)
            titleView = ZTextView(context).also { addView(it) }
            micView = View(context).apply {
                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(getColorFromAttr(context, R.attr.themeColor500))
                }
            }.also {
                addView(it, LinearLayout.LayoutParams(micSize, micSize).apply {
                    topMargin = base
                    bottomMargin = base
                })
            }
            heardView = ZTextView(context).also { addView(it) }
            ZTextView(context).also {
                it.setTextData(ZTextData.create(13, text = initModel?.suggestionText, colorAttr = R.attr.color_text_secondary))
                addView(it)
            }
            retryButton = ZButton(context).apply {
                setButtonData(ButtonData().apply {
                    text = getString(R.string.ui_lib_voice_try_again)
                    type = "outline"
                    size = "medium"
                })
                visibility = View.GONE
                setOnClickListener { startListening() }
            }.also {
                addView(it, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    topMargin = base
                })
            }
        }
    }

    override fun onStart() {
        super.onStart()
        if (recognizer == null) startListening()
    }

    override fun onStop() {
        recognizer?.destroy()
        recognizer = null
        super.onStop()
    }

    override fun onDestroyView() {
        titleView = null
        heardView = null
        micView = null
        retryButton = null
        super.onDestroyView()
    }

    private fun startListening() {
        val context = context ?: return
        recognizer?.destroy()
        titleView?.setTextData(ZTextData.create(34, text = arguments?.getString(ARG_LISTENING_TEXT), colorAttr = R.attr.color_text_default))
        heardView?.setTextData(ZTextData.create(23, text = null))
        retryButton?.visibility = View.GONE
        recognizer = SpeechRecognizer.createSpeechRecognizer(context).apply {
            setRecognitionListener(listeningCallbacks)
            startListening(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
            })
        }
    }

    private fun showHeard(text: String?) {
        heardView?.setTextData(ZTextData.create(23, text = text, colorAttr = R.attr.color_text_default))
    }

    private fun showFailure() {
        micView?.scaleX = 1f
        micView?.scaleY = 1f
        titleView?.setTextData(ZTextData.create(34, text = getString(R.string.ui_lib_voice_not_understood), colorAttr = R.attr.color_text_default))
        retryButton?.visibility = View.VISIBLE
    }

    private val listeningCallbacks = object : RecognitionListener {
        override fun onReadyForSpeech(params: Bundle?) {
            retryButton?.visibility = View.GONE
        }

        override fun onBeginningOfSpeech() {
            showHeard(null)
        }

        override fun onRmsChanged(rmsdB: Float) {
            // The platform reports roughly -2..10 dB; the mic grows with the voice up to 1.5x.
            val scale = 1f + (rmsdB.coerceIn(0f, 10f) / 20f)
            micView?.scaleX = scale
            micView?.scaleY = scale
        }

        override fun onBufferReceived(buffer: ByteArray?) {
            // Raw audio is not kept: only the recognised text is used.
        }

        override fun onEndOfSpeech() {
            micView?.scaleX = 1f
            micView?.scaleY = 1f
        }

        override fun onError(error: Int) {
            showFailure()
        }

        override fun onResults(results: Bundle?) {
            val text = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()
            if (text.isNullOrBlank()) {
                showFailure()
                return
            }
            showHeard(text)
            listener?.get()?.onVoiceResults(text)
            dismissAllowingStateLoss()
        }

        override fun onPartialResults(partialResults: Bundle?) {
            showHeard(partialResults?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull())
        }

        override fun onEvent(eventType: Int, params: Bundle?) {
            // No recogniser-specific events are used.
        }
    }
}
