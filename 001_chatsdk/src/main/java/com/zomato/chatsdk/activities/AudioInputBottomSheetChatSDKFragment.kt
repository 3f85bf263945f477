/*
 * Shows a bottom sheet where the user records a voice message, plays it back, and then submits or
 * discards it. onCreate reads the data, reply data and initial text that newInstance stored in the
 * arguments. onViewCreated binds the views, creates a recording view model and a player view
 * model, registers observers, and then styles and wires the views. Recording-state changes drive
 * applyState, which switches between the idle (0), recording (1) and player (2) layouts, while
 * player LiveData drive the play icon, seek bar and time text. Every exit reports to the
 * SubmitListener resolved in onAttach.
 */
package com.zomato.chatsdk.activities

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ProgressBar
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiService
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatsdk.AudioPermissionCallback
import com.zomato.chatsdk.chatsdk.AudioRecordingRepository
import com.zomato.chatsdk.chatsdk.AudioRecordingViewModel
import com.zomato.chatsdk.chatsdk.BaseBottomSheetFragment
import com.zomato.chatsdk.chatsdk.ChatColorProvider
import com.zomato.chatsdk.chatsdk.ChatRefreshListener
import com.zomato.chatsdk.chatsdk.ClearListener
import com.zomato.chatsdk.chatuikit.data.MediaMetaData
import com.zomato.chatsdk.chatuikit.data.ReplyData
import com.zomato.chatsdk.chatuikit.helpers.getAtopColorFilter
import com.zomato.chatsdk.chatuikit.helpers.getAudioControlColor
import com.zomato.chatsdk.chatuikit.helpers.hideKeyboard
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.snippets.interaction.ChatSdkAudioPlayerViewModel
import com.zomato.chatsdk.chatuikit.snippets.interaction.IChatSdkAudioPlayerViewModel
import com.zomato.chatsdk.chatuikit.snippets.interaction.IChatSdkAudioPlayerViewModel.Companion.PLAYER_STATE_INTERMEDIATE
import com.zomato.chatsdk.chatuikit.snippets.interaction.IChatSdkAudioPlayerViewModel.Companion.PLAYER_STATE_PLAYING
import com.zomato.chatsdk.chatuikit.snippets.interaction.IChatSdkAudioPlayerViewModel.Companion.PLAYER_STATE_TO_BE_DOWNLOADED
import com.zomato.chatsdk.chatuikit.snippets.interaction.IChatSdkAudioPlayerViewModel.Companion.SEEKBAR_PROPERTY
import com.zomato.chatsdk.chatuikit.snippets.interaction.IChatSdkAudioPlayerViewModel.Companion.SEEKBAR_PROPERTY_ANIMATION_INTERVAL
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.chatsdk.utils.PermissionUtils
import com.zomato.chatsdk.utils.helpers.createThemedInflater
import com.zomato.commons.network.retrofit.RetrofitHelper
import com.zomato.lifecycle.observeNullable
import com.zomato.sushilib.utils.theme.ResourceThemeResolver
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.init.AtomicUiKit
import com.zomato.ui.atomiclib.utils.clipTopView
import com.zomato.ui.atomiclib.utils.setCircularBackgroundDrawableWithStroke
import com.zomato.ui.atomiclib.utils.setRoundedRectangleBackgroundDrawable
import com.zomato.ui.atomiclib.utils.setTextDataWithMarkdown
import java.io.Serializable
import java.lang.ref.WeakReference

/**
 * Built through newInstance so that onCreate finds its arguments. Because isCancelable is false
 * there, back presses and outside touches do not close the sheet, so it closes through its buttons
 * or dismiss calls.
 */
class AudioInputBottomSheetChatSDKFragment : BaseBottomSheetFragment(), ClearListener {

    /**
     * View fields stay null until onViewCreated binds them, which is why every use goes through a
     * safe call.
     */
    var startText: ZTextView? = null
    var micIcon: ZIconFontTextView? = null
    var stopIcon: ZIconFontTextView? = null
    var helpText: ZTextView? = null
    var exampleText: ZTextView? = null
    var recordLengthText: ZTextView? = null

    var titleText: ZTextView? = null
    var subtitleText: ZTextView? = null
    var innerLayout: ConstraintLayout? = null
    var recordLayout: ConstraintLayout? = null

    /**
     * Created in onViewCreated together with an AudioRecordingRepository; its recording state and
     * audio URL drive most of the UI.
     */
    var viewModel: AudioRecordingViewModel? = null
    var audioData: AudioBottomSheetFragmentData? = null
    /**
     * Empty unless the arguments carry text; it is handed back unchanged in every onSubmit call.
     */
    var initialInputText: String = ""
    var replyData: ReplyData? = null

    /**
     * Also acts as the seek bar's change listener, so user drags reach the player directly.
     */
    var playerViewModel: IChatSdkAudioPlayerViewModel? = null

    // Player UI
    var rootLayout: ConstraintLayout? = null
    var playButton: ZIconFontTextView? = null
    var stopButton: ZIconFontTextView? = null
    var deleteButton: ZIconFontTextView? = null
    var progressBar: ProgressBar? = null
    var seekBar: SeekBar? = null
    var playingTimeText: ZTextView? = null
    var submitButton: ZButton? = null
    var closeButton: ZIconFontTextView? = null

    /**
     * Resolved in onAttach; when no host implements SubmitListener it stays null and submit or
     * close report nothing.
     */
    @JvmField
    var listener: SubmitListener? = null

    /**
     * Must run after both view models exist, because a safe call on a null view model registers no
     * observer at all.
     */
    fun setupObservers() {
        playerViewModel?.progress?.observeNullable(this) { updateProgress(it) }
        // Each audio URL from the recording view model becomes the player's download path, so the
        // player loads the recording it was given.
        viewModel?.audioUrl?.observeNullable(this) { audioUrl ->
            playerViewModel?.setDownloadPath(audioUrl!!)
        }
        playerViewModel?.audioDeleteLD?.observeNullable(this) { onAudioDeleted() }
        playerViewModel?.trackJumboLog?.observeNullable(this) {
            ZChatSDKLogger.trackJumboLogs(it!!.first, it.second)
        }
        viewModel?.logJumboEvent?.observeNullable(this) {
            ZChatSDKLogger.trackJumboLogs(it!!.first, it.second)
        }
        viewModel?.recordingMessage?.observeNullable(this) { recordLengthText?.text = it }
        // The recording state is the single switch for which layout is visible; see applyState.
        viewModel?.recordingState?.observeNullable(this) { applyState(it) }
        playerViewModel?.playerState?.observeNullable(this) { updatePlayPauseIcon(it) }
        playerViewModel?.maxAudioTime?.observeNullable(this) { setMaxProgress(it) }
        playerViewModel?.audioTime?.observeNullable(this) { setPlayingTimeText(it) }
    }

    /**
     * In one-tap mode it shows the start text; otherwise it pins the mic's start edge to the
     * layout's start. It runs after setup and again on every return to state 0.
     */
    fun updateRecordLayout() {
        if (audioData?.shouldEnableOneTapRecord == true) {
            startText?.setVisibility(View.VISIBLE)
        } else {
            val mic = micIcon
            val layout = recordLayout
            if (mic != null && layout != null) {
                // Cloning copies the current constraints, so only the mic's start connection
                // changes.
                val set = ConstraintSet()
                set.clone(layout)
                set.connect(mic.id, ConstraintSet.START, layout.id, ConstraintSet.START, 0)
                set.applyTo(layout)
            }
        }
    }

    /**
     * Must run after playerViewModel is created, or the seek bar gets a null listener.
     */
    fun setupAudioPlayer() {
        rootLayout?.let {
            setRoundedRectangleBackgroundDrawable(
                it,
                ResourceThemeResolver.getColor(context, R.color.sushi_grey_100),
                AtomicUiKit.getDimensionPixelOffset(R.dimen.dimen_10)
            )
        }
        playButton?.setOnClickListener { onPlayPauseClick(it) }
        deleteButton?.setOnClickListener { onDeleteClick(it) }
        seekBar?.setOnSeekBarChangeListener(playerViewModel)
    }

    fun setupRecordLayout() {
        recordLayout?.let { layout ->
            val ctx = context
            // The background uses the configured colour, falling back to the accent colour when
            // there is no context, no config, or the colour does not resolve.
            val bgColor = if (ctx != null) {
                ChatUiKit.getColor(ctx, audioData?.recordContainerColorConfig?.bgColor)
                    ?: ChatUiKit.getAccentColor(context)
            } else {
                ChatUiKit.getAccentColor(context)
            }
            setRoundedRectangleBackgroundDrawable(layout, bgColor, AtomicUiKit.getDimensionPixelOffset(R.dimen.dimen_10))
        }
        // Text and icon colours change only when the config colour resolves; otherwise the
        // layout's own colours remain.
        context?.let { ctx ->
            ChatUiKit.getColor(ctx, audioData?.recordContainerColorConfig?.textColor)?.let { color ->
                startText?.setTextColor(color)
                recordLengthText?.setTextColor(color)
                helpText?.setTextColor(color)
            }
            ChatUiKit.getColor(ctx, audioData?.recordContainerColorConfig?.iconsColor)?.let { color ->
                micIcon?.setTextColor(color)
                stopIcon?.setTextColor(color)
            }
        }
        // One-tap mode toggles recording with a click and relabels the help text as stop;
        // otherwise recording is press-and-hold through onMicTouch.
        if (audioData?.shouldEnableOneTapRecord == true) {
            helpText?.text = getString(R.string.chat_sdk_stop)
            recordLayout?.setOnClickListener { onMicClick(it) }
        } else {
            recordLayout?.setOnTouchListener { v, event -> onMicTouch(v, event) }
        }
    }

    // Stretches the record layout to full width and pins the mic icon to the start when expanded
    fun setExpanded(expand: Boolean) {
        val set = ConstraintSet()
        set.clone(recordLayout)
        // A bias of 0 pushes the mic to the start edge, while 0.5 centres it between its start and
        // end constraints.
        set.setHorizontalBias(R.id.recordLayout_mic_icon, if (expand) 0.0f else 0.5f)
        if (expand) {
            // With the end constraint cleared, the mic is held only at the start.
            set.clear(R.id.recordLayout_mic_icon, ConstraintSet.END)
        } else {
            val mic = micIcon
            val layout = recordLayout
            if (mic != null && layout != null) {
                // Reconnecting the end edge lets the 0.5 bias centre the mic again when collapsed.
                set.connect(mic.id, ConstraintSet.END, layout.id, ConstraintSet.END, 0)
            }
        }
        set.applyTo(recordLayout)
        // The width changes after the constraints are applied, so an expanded layout spans the
        // sheet with the mic at its left.
        recordLayout?.let { layout ->
            val layoutParams = layout.layoutParams
            layoutParams.width = if (expand) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
            layout.layoutParams = layoutParams
        }
    }

    fun setupTextData() {
        // Default colours apply only where the text data gives none.
        titleText.setTextDataWithMarkdown(
            ZTextData.create(
                37,
                audioData?.titleData,
                colorAttr = R.attr.color_text_primary,
                defaultTextColor = R.color.sushi_grey_800
            )
        )
        subtitleText.setTextDataWithMarkdown(
            ZTextData.create(
                13,
                audioData?.subtitleData,
                colorAttr = R.attr.color_text_primary,
                defaultTextColor = R.color.sushi_grey_500
            )
        )
        exampleText.setTextDataWithMarkdown(
            ZTextData.create(
                11,
                audioData?.exampleTextData,
                colorAttr = R.attr.color_text_primary,
                defaultTextColor = R.color.sushi_grey_500
            )
        )
        submitButton?.let { button ->
            val buttonData = audioData?.buttonData?.apply {
                type = type ?: "solid"
                size = size ?: "large"
                bgColor = bgColor ?: ChatUiKit.getAccentColorData()
            }
            button.setButtonData(buttonData)
        }
        submitButton?.setOnClickListener { onSubmitClick(it) }
        // The submit button stays hidden until applyState(2) shows it.
        submitButton?.setVisibility(View.GONE)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment takes precedence. If one exists but does not implement SubmitListener,
        // the activity is not checked and listener becomes null.
        val host: Any = parentFragment ?: context
        listener = host as? SubmitListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(0, R.style.CustomBottomSheetEditTextDialogTheme)
        // The as? casts turn a missing or mistyped argument into null instead of throwing.
        audioData = arguments?.getSerializable(DATA) as? AudioBottomSheetFragmentData
        replyData = arguments?.getSerializable(REPLY_DATA) as? ReplyData
        initialInputText = arguments?.getString(INITIAL_INPUT_TEXT) ?: initialInputText
    }

    /**
     * The inflated layout holds every view id that onViewCreated looks up.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        createThemedInflater(inflater)
            .inflate(R.layout.fragment_audio_input_bottom_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views must be bound before the setup calls below, since those calls read these fields.
        submitButton = view.findViewById(R.id.audioSubmitButton)
        closeButton = view.findViewById(R.id.closeButton)
        exampleText = view.findViewById(R.id.exampleText)
        recordLayout = view.findViewById(R.id.recordLayout)
        micIcon = view.findViewById(R.id.recordLayout_mic_icon)
        helpText = view.findViewById(R.id.record_help_text)
        stopIcon = view.findViewById(R.id.recordLayout_stop_icon)
        recordLengthText = view.findViewById(R.id.record_length)
        subtitleText = view.findViewById(R.id.subtitle)
        titleText = view.findViewById(R.id.title)
        innerLayout = view.findViewById(R.id.innerConstraintLayout)
        seekBar = view.findViewById(R.id.audio_player_seekbar)
        playButton = view.findViewById(R.id.audio_player_play_button)
        rootLayout = view.findViewById(R.id.layout_audio_player_root)
        deleteButton = view.findViewById(R.id.audio_player_delete_button)
        stopButton = view.findViewById(R.id.audio_player_stop_button)
        startText = view.findViewById(R.id.recordLayout_start_text)
        progressBar = view.findViewById(R.id.play_progress_bar)
        playingTimeText = view.findViewById(R.id.audio_player_playing_time)

        val repository = AudioRecordingRepository(
            RetrofitHelper.createRetrofitService(ChatCoreApiService::class.java, "CHAT")
        )
        // Scoping to this fragment makes both view models outlive configuration changes; the
        // factories are used only when no instance exists yet.
        viewModel = ViewModelProvider(this, AudioRecordingViewModel.Factory(repository))
            .get(AudioRecordingViewModel::class.java)
        playerViewModel = ViewModelProvider(this, ChatSdkAudioPlayerViewModel.Factory(false))
            .get(ChatSdkAudioPlayerViewModel::class.java)
        setupObservers()

        // The radius falls back to 12 pixels when there is no context.
        val radius = context?.resources?.getDimensionPixelOffset(R.dimen.sushi_spacing_base)?.toFloat() ?: 12.0f
        clipTopView(innerLayout, radius)
        setupCloseButton()
        setupTextData()
        setupRecordLayout()
        setupAudioPlayer()

        val weakReference = WeakReference(context)
        val audioControlColor = weakReference.get()?.let {
            getAudioControlColor(ChatColorProvider.getGlobalColorConfig(), it)
        }
        // Player controls are tinted only when the global colour config yields a colour.
        if (audioControlColor != null) {
            playButton?.setTextColor(audioControlColor)
            stopButton?.setTextColor(audioControlColor)
            progressBar?.indeterminateDrawable?.setColorFilter(getAtopColorFilter(audioControlColor))
            seekBar?.progressDrawable?.setColorFilter(getAtopColorFilter(audioControlColor))
            seekBar?.thumb?.setColorFilter(getAtopColorFilter(audioControlColor))
            playingTimeText?.setTextColor(audioControlColor)
            deleteButton?.setTextColor(audioControlColor)
        }
        // Runs last so that the mic position is set after setupRecordLayout has wired the layout.
        updateRecordLayout()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // For request code 1, anything other than exactly one granted result counts as a denial;
        // an empty result array, for example, is handled as denied. Other codes go straight to
        // super.
        if (requestCode == 1 && (grantResults.size != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            PermissionUtils.markPermissionRequested(context, Manifest.permission.RECORD_AUDIO)
            ZChatSDKLogger.trackJumboLogs("AUDIO_PERMISSION_DENIED")
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Reports the same null result as the close button, but hides no keyboard and does not
     * dismiss.
     */
    override fun onClear() {
        listener?.onSubmit(null, initialInputText, null, null)
    }

    fun setupCloseButton() {
        setCircularBackgroundDrawableWithStroke(
            closeButton,
            ContextCompat.getColor(requireContext(), R.color.sushi_grey_400),
            null,
            null
        )
        closeButton?.setOnClickListener { onCloseClick(it) }
    }

    private fun onMicClick(view: View?) {
        // A missing state is read as 0 (idle).
        val state = viewModel?.recordingState?.value ?: 0

        val applicationContext = ChatSdk.applicationContext
        // Idle with permission starts recording and expands the layout. Missing permission in any
        // state opens the dialog, and a null application context counts as missing permission. Any
        // other state with permission stops recording; for example, state 1 with permission stops
        // and collapses.
        when {
            state == 0 && (applicationContext != null && ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED) -> {
                viewModel?.startRecording()
                setExpanded(true)
            }
            (applicationContext == null || ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED) -> {
                PermissionUtils.showAudioPermissionDialog(
                    this@AudioInputBottomSheetChatSDKFragment,
                    AudioPermissionCallback(this@AudioInputBottomSheetChatSDKFragment)
                )
            }
            else -> {
                // Stopping goes straight to the repository rather than through a view model
                // method.
                viewModel?.repository?.stopRecording()
                setExpanded(false)
            }
        }
    }

    private fun onMicTouch(view: View?, event: MotionEvent?): Boolean {
        // Press-and-hold flow: DOWN starts recording if permission is held, and UP or CANCEL stops
        // and collapses. Returning true on DOWN keeps the rest of the gesture coming to this
        // listener; other actions return false.
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                val applicationContext = ChatSdk.applicationContext
                if ((applicationContext == null || ContextCompat.checkSelfPermission(
                        applicationContext,
                        Manifest.permission.RECORD_AUDIO
                    ) != PackageManager.PERMISSION_GRANTED)
                ) {
                    PermissionUtils.showAudioPermissionDialog(
                        this@AudioInputBottomSheetChatSDKFragment,
                        AudioPermissionCallback(this@AudioInputBottomSheetChatSDKFragment)
                    )
                } else {
                    viewModel?.startRecording()
                    setExpanded(true)
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                viewModel?.repository?.stopRecording()
                setExpanded(false)
                return true
            }
        }
        return false
    }

    private fun onSubmitClick(view: View?) {
        // The duration comes from the player's maximum time, which may be null if the player has
        // not reported one.
        val duration: Int? = playerViewModel?.maxAudioTime?.value

        val metaData = MediaMetaData(duration = duration)

        val message: String? = viewModel?.audioUrl?.value
        // The listener is called only when an audio URL exists; the log and dismiss still run
        // without one. A stored pill id of -1 is the same as an absent one and is passed as null.
        if (message != null) {
            listener?.onSubmit(AudioBottomSheetFragmentSubmitData(null, message, metaData), this@AudioInputBottomSheetChatSDKFragment.initialInputText, this@AudioInputBottomSheetChatSDKFragment.replyData, this@AudioInputBottomSheetChatSDKFragment.arguments?.getInt(QUICK_REPLY_PILL_ID, -1)?.takeIf { it != -1 })
        }
        ZChatSDKLogger.trackJumboLogs(
            "audio_recording_submit_clicked",
            hashMapOf(Pair("recording_time_seconds", viewModel?.repository?.elapsedSeconds.toString()))
        )
        dismiss()
    }

    private fun onCloseClick(view: View?) {
        // Because listener is typed SubmitListener, this simply takes listener, null or not.
        val it = when (listener) {
            is SubmitListener -> listener
            else -> null
        }
        it?.onSubmit(null, initialInputText, null, null)

        (activity?.takeIf { a -> !a.isFinishing && !a.isDestroyed })?.let { a ->
            this@AudioInputBottomSheetChatSDKFragment.requireView().hideKeyboard(a)
        }
        dismiss()
    }

    private fun onDeleteClick(view: View?) {
        // The player view model answers through audioDeleteLD, which calls onAudioDeleted.
        playerViewModel?.onDeleteClicked()
    }

    private fun onAudioDeleted() {
        // Releases the recorder, puts the repository's recording state back to 0, and logs the
        // deletion, then collapses the record layout.
        viewModel?.let { vm ->
            val repository = vm.repository
            repository.recorder?.release()
            repository.recordingState.setValue(0)
            vm.repository.trackEvent("audio_recording_deleted")
        }
        setExpanded(false)
    }

    private fun applyState(state: Int?) {
        // State 0 shows only the mic and example; 1 adds the length counter and help text, with
        // the stop icon only in one-tap mode; 2 hides all record controls and shows the player and
        // submit button. Null or other values change nothing.
        when (state) {
            0 -> {
                recordLayout?.setVisibility(View.VISIBLE)
                recordLengthText?.setVisibility(View.GONE)
                stopIcon?.setVisibility(View.GONE)
                helpText?.setVisibility(View.GONE)
                rootLayout?.setVisibility(View.GONE)
                exampleText?.setVisibility(View.VISIBLE)
                submitButton?.setVisibility(View.GONE)

                // This re-shows the start text in one-tap mode, since state 1 had hidden it.
                updateRecordLayout()
                micIcon?.setVisibility(View.VISIBLE)
            }
            1 -> {
                recordLayout?.setVisibility(View.VISIBLE)
                startText?.setVisibility(View.GONE)
                micIcon?.setVisibility(View.VISIBLE)
                if (audioData?.shouldEnableOneTapRecord == true) {
                    stopIcon?.setVisibility(View.VISIBLE)
                }
                recordLengthText?.setVisibility(View.VISIBLE)
                helpText?.setVisibility(View.VISIBLE)
                rootLayout?.setVisibility(View.GONE)
                exampleText?.setVisibility(View.VISIBLE)
                submitButton?.setVisibility(View.GONE)
            }
            2 // player
            -> {
                recordLayout?.setVisibility(View.GONE)
                micIcon?.setVisibility(View.GONE)
                stopIcon?.setVisibility(View.GONE)
                startText?.setVisibility(View.GONE)
                recordLengthText?.setVisibility(View.GONE)
                helpText?.setVisibility(View.GONE)
                rootLayout?.setVisibility(View.VISIBLE)
                exampleText?.setVisibility(View.GONE)
                submitButton?.setVisibility(View.VISIBLE)
            }
        }
    }


    private fun updatePlayPauseIcon(state: Int?) {
        // Player state 1 shows the pause glyph, 99 the square glyph, -2 the download glyph, and
        // any other value, including null, the play glyph.
        when (state) {
            PLAYER_STATE_PLAYING -> {
                playButton?.text = AtomicUiKit.getString(com.zomato.chatsdk.chatuikit.R.string.icon_font_mer_pause)
            }
            PLAYER_STATE_INTERMEDIATE -> {
                playButton?.text = AtomicUiKit.getString(com.zomato.chatsdk.chatuikit.R.string.icon_font_square_box)
            }
            PLAYER_STATE_TO_BE_DOWNLOADED -> {
                playButton?.text = AtomicUiKit.getString(com.zomato.chatsdk.chatuikit.R.string.icon_font_download)
            }
            else -> {
                playButton?.text = AtomicUiKit.getString(com.zomato.chatsdk.chatuikit.R.string.icon_font_play)
            }
        }
        // In state 99 the play button is swapped for the stop button and the spinning progress
        // bar.
        if (state == PLAYER_STATE_INTERMEDIATE) {
            playButton?.setVisibility(View.GONE)
            stopButton?.setVisibility(View.VISIBLE)
            progressBar?.setVisibility(View.VISIBLE)
        } else {
            playButton?.setVisibility(View.VISIBLE)
            stopButton?.setVisibility(View.GONE)
            progressBar?.setVisibility(View.GONE)
        }
        // Touches on the seek bar are consumed while in states -2 and 99
        seekBar?.setOnTouchListener(View.OnTouchListener { view, motionEvent ->
            return@OnTouchListener state == PLAYER_STATE_TO_BE_DOWNLOADED || state == PLAYER_STATE_INTERMEDIATE
        })
    }

    private fun setMaxProgress(maxTime: Int?) {
        // The seek bar's range matches the player's maximum time, so progress values from the
        // player map straight onto it.
        seekBar?.max = maxTime!!
    }

    private fun onPlayPauseClick(view: View?) {
        playerViewModel?.onPlayPauseClicked()
    }

    private fun updateProgress(progress: Int?) {
        // Zero jumps the bar back at once; any other value animates there linearly over 300 ms.
        if (progress == 0) {
            seekBar?.progress = 0
            return
        }
        seekBar?.let { bar ->
            ObjectAnimator.ofInt(bar, SEEKBAR_PROPERTY, progress!!).apply {
                duration = SEEKBAR_PROPERTY_ANIMATION_INTERVAL
                interpolator = LinearInterpolator()
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // If progress is reset to 0 while an animation runs, the bar snaps back to
                        // 0 at the end; for example, an animation toward 80 interrupted by a reset
                        // ends at 0, not 80.
                        if (playerViewModel?.progress?.value == 0) {
                            bar.progress = 0
                        }
                    }
                })
                start()
            }
            seekBar?.clearAnimation()
        }
    }

    private fun setPlayingTimeText(time: String?) {
        playingTimeText?.text = time
    }

    companion object {

        /**
         * Public so that other code can read the pill id from the same arguments; the other keys
         * are private to this class.
         */
        const val QUICK_REPLY_PILL_ID = "QUICK_REPLY_PILL_ID"
        private const val DATA = "DATA"
        private const val INITIAL_INPUT_TEXT = "INITIAL_INPUT_TEXT"
        private const val REPLY_DATA = "REPLY_DATA"

        @JvmField
        var instanceCount: Int = 0

        @JvmStatic
        fun newInstance(
            inputData: AudioBottomSheetFragmentData,
            initialInputText: String,
            replyData: ReplyData?,
            quickReplyPillId: Int?
        ): AudioInputBottomSheetChatSDKFragment {
            // The pill id is stored only when non-null, which is why onSubmitClick reads -1 as
            // absent.
            val fragment = AudioInputBottomSheetChatSDKFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(DATA, inputData)
                    putSerializable(REPLY_DATA, replyData)
                    putString(INITIAL_INPUT_TEXT, initialInputText)
                    quickReplyPillId?.let {
                        putInt(QUICK_REPLY_PILL_ID, it)
                    }
                }
                isCancelable = false
            }
            return fragment
        }
    }

    /**
     * A null audioData means the sheet closed without audio, as sent by close and onClear.
     */
    interface SubmitListener {
        fun onSubmit(
            audioData: AudioBottomSheetFragmentSubmitData?,
            initialText: String,
            replyData: ReplyData?,
            quickReplyPillId: Int?
        )
    }

    /**
     * onSubmitClick always sets parentMessageId to null.
     */
    data class AudioBottomSheetFragmentSubmitData(
        val parentMessageId: String?,
        val mediaUri: String,
        val metaData: MediaMetaData,
    ) : Serializable

    /**
     * Serializable so it can travel in the arguments Bundle that newInstance fills.
     */
    data class AudioBottomSheetFragmentData(
        val titleData: TextData?,
        val shouldEnableOneTapRecord: Boolean?,
        val subtitleData: TextData?,
        val exampleTextData: TextData?,
        val buttonData: ButtonData?,
        val recordContainerColorConfig: RecordContainerColorConfig?,
    ) : Serializable {

        // The printed form carries a parentMessageId entry that is always null
        override fun toString(): String =
            "AudioBottomSheetFragmentData(parentMessageId=null, titleData=$titleData, " +
                "shouldEnableOneTapRecord=$shouldEnableOneTapRecord, subtitleData=$subtitleData, " +
                "exampleTextData=$exampleTextData, buttonData=$buttonData, " +
                "recordContainerColorConfig=$recordContainerColorConfig)"
    }

    /**
     * Any null colour leaves that part at the defaults chosen in setupRecordLayout.
     */
    data class RecordContainerColorConfig(
        val bgColor: ColorData? = null,
        val textColor: ColorData? = null,
        val iconsColor: ColorData? = null,
    ) : Serializable
}
