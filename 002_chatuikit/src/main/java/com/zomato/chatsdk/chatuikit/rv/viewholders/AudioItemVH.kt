/*
 * Holds one audio attachment row: it styles the card once at creation and wires the retry, cross
 * and play buttons to the callbacks and the shared player view model. It also observes the player
 * state through the given lifecycle owner. bind points the player at the item's file, shows its
 * rounded duration and sets the upload overlay. Click listeners and observers read the stored item
 * when they fire, so they act on the item last bound. Without an owner no observers are registered
 * and play clicks do nothing.
 */
package com.zomato.chatsdk.chatuikit.rv.viewholders

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieDrawable
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.AudioItemData
import com.zomato.chatsdk.chatuikit.data.MediaUploadStatus
import com.zomato.chatsdk.chatuikit.helpers.getLocalImageItemSize
import com.zomato.chatsdk.chatuikit.helpers.getRoundedTimeString
import com.zomato.chatsdk.chatuikit.helpers.setCircularBackgroundFromColorInt
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.snippets.interaction.ChatSdkAudioPlayerViewModel
import com.zomato.lifecycle.observeNullable
import com.zomato.ui.atomiclib.animation.ZLottieAnimationView
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.getColourWithAlpha
import com.zomato.ui.atomiclib.utils.setRoundedRectangleBackgroundDrawable
import com.zomato.ui.atomiclib.utils.setRoundedRectangleBackgroundDrawableWithStroke
import com.zomato.ui.atomiclib.utils.setTextData

class AudioItemVH(
    val view: View,
    private val extInteraction: AudioItemSnippetInteractionExt? = null,
    private val audioPlayerViewModel: ChatSdkAudioPlayerViewModel?,
    private val owner: LifecycleOwner?
) : RecyclerView.ViewHolder(view) {
    /**
     * Null until the first bind, so the retry, cross and onAudioPlayed callbacks do nothing before
     * then.
     */
    private var audioItemData: AudioItemData? = null
    /**
     * Makes sure the audioTime observer is added only once per holder, on the first state of 1;
     * without it every play would stack another observer writing the duration text.
     */
    private var isAudioTimeObserved = false
    private val crossButton: ZIconFontTextView? = view.findViewById(R.id.cross_button)
    private val rootContainer: FrameLayout? = view.findViewById(R.id.root_container)
    private val imageBorder: View? = view.findViewById(R.id.image_border)
    private val playButton: ZIconFontTextView? = view.findViewById(R.id.play_button)
    private val lottieAnimationView: ZLottieAnimationView? = view.findViewById(R.id.lottie_animation_view)
    private val durationText: ZTextView? = view.findViewById(R.id.audio_durations)
    private val uploadOverlay: FrameLayout? = view.findViewById(R.id.upload_overlay)
    private val uploadingText: ZTextView? = view.findViewById(R.id.uploading_text)
    private val retryLayout: LinearLayout? = view.findViewById(R.id.retry_layout)

    init {
        uploadOverlay?.setRoundedRectangleBackgroundDrawable(
            ChatUiKit.getColor(view.context, R.color.color_black_alpha_sixty),
            ChatUiKit.getDimension(R.dimen.sushi_spacing_macro)
        )
        // Only reports the bound item; whether the retry layout is visible is decided in bind.
        retryLayout?.setOnClickListener {
            audioItemData?.let { data ->
                extInteraction?.onRetryButtonClicked(data)
            }
        }
        // The height is 60% of the computed width, truncated to Int: a width of 300 px gives 180
        // px, and 301 px gives 180.6, which becomes 180.
        rootContainer?.run {
            val mediaSize = context.getLocalImageItemSize(
                2.2f,
                view.context.resources.getDimension(R.dimen.size_3) * 2
            ).toInt()

            layoutParams.width = mediaSize
            layoutParams.height = (mediaSize * 0.6).toInt()
        }

        // Pauses the shared player before the callback runs, so playback stops whatever the host
        // then does.
        crossButton?.setOnClickListener {
            audioPlayerViewModel?.pause()
            audioItemData?.let {
                extInteraction?.onAudioItemCrossButtonClicked(it)
            }
        }

        playButton?.setCircularBackgroundFromColorInt(
            view.context.getColourWithAlpha(
                ChatUiKit.getAccentColor(view.context), 0.1
            )
        )

        playButton?.setTextColor(
            ChatUiKit.getAccentColor(view.context)
        )

        playButton?.setOnClickListener {
            // Clicks are ignored unless both the owner and the view model exist, which matches the
            // case where no state observer is registered to update the icon.
            if (owner == null || audioPlayerViewModel == null) return@setOnClickListener
            audioPlayerViewModel.onPlayPauseClicked()
        }
        if (owner != null) {
            audioPlayerViewModel?.playerState?.observeNullable(owner) {
                // State 1 reports the bound item through onAudioPlayed, shows the pause icon and
                // loops the waveform. Any other value, null included, shows the play icon, rewinds
                // the animation to its start and then pauses it.
                if (it == 1) {
                    audioItemData?.let { extInteraction?.onAudioPlayed(it) }
                    playButton?.text = ChatUiKit.getString(R.string.icon_font_mer_pause)
                    lottieAnimationView?.repeatCount = LottieDrawable.INFINITE
                    lottieAnimationView?.playAnimation()
                    if (!isAudioTimeObserved) {
                        isAudioTimeObserved = true
                        // From here on, live playback time replaces the static duration that bind
                        // set.
                        audioPlayerViewModel?.audioTime?.observeNullable(owner) {
                            setDurationText(it!!)
                        }
                    }
                }
                else {
                    playButton?.text = ChatUiKit.getString(R.string.icon_font_play)
                    lottieAnimationView?.progress = 0.0f
                    lottieAnimationView?.pauseAnimation()
                }
            }
        }
        imageBorder?.apply {
            visibility = View.VISIBLE
            setRoundedRectangleBackgroundDrawableWithStroke(
                strokeWidth = ChatUiKit.getDimensionPixelOffset(R.dimen.border_stroke_width),
                color = ChatUiKit.getColor(view.context, R.color.sushi_white),
                radius = ChatUiKit.getDimension(R.dimen.sushi_corner_radius),
                strokeColor = ChatUiKit.getColor(view.context, R.color.sushi_grey_200)
            )
        }

        crossButton?.setTextColor(
            ChatUiKit.getAccentColor(view.context)
        )

        crossButton?.setRoundedRectangleBackgroundDrawableWithStroke(
            color = ContextCompat.getColor(view.context, R.color.sushi_white),
            radius = view.context.resources.getDimension(R.dimen.size_30),
            strokeColor = ChatUiKit.getAccentColor(view.context),
            strokeWidth = ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_nano)
        )

        lottieAnimationView?.setAnimation("audio_waveform.lottie")
    }

    /**
     * Can run again when the holder is reused. The duration shown comes from the item until an
     * audioTime update arrives.
     */
    fun bind(audioItemData: AudioItemData) {
        this.audioItemData = audioItemData
        // bind player
        audioItemData.uri?.let {
            audioPlayerViewModel?.setFilePath(it, false)
        }
        // bind duration
        setDurationText(getRoundedTimeString(audioItemData.duration))

        // bind uploader
        this.audioItemData?.uploadStatus?.also { uploadStatus ->
            if (uploadStatus == MediaUploadStatus.UPLOADING) {
                uploadingText?.visibility = View.VISIBLE
                retryLayout?.visibility = View.GONE
            } else {
                // Every status other than UPLOADING shows the retry layout instead of the
                // uploading text.
                uploadingText?.visibility = View.GONE
                retryLayout?.visibility = View.VISIBLE
            }
            // The overlay is shown for any non-null status; a null status takes the run branch and
            // hides it.
            uploadOverlay?.visibility = View.VISIBLE

        } ?: run { uploadOverlay?.visibility = View.GONE }
    }

    /**
     * This holder calls onAudioItemCrossButtonClicked and onRetryButtonClicked;
     * onAudioItemSelected is never called from here.
     */
    interface AudioItemSnippetInteraction {
        fun onAudioItemSelected(audioItemData: AudioItemData)
        fun onAudioItemCrossButtonClicked(audioItemData: AudioItemData)
        fun onRetryButtonClicked(audioItemData: AudioItemData)
    }

    /**
     * onAudioPlayed is sent each time the observed player state is 1 while an item is bound.
     */
    interface AudioItemSnippetInteractionExt : AudioItemSnippetInteraction {
        fun onAudioPlayed(audioData: AudioItemData)
    }

    /**
     * Compares the given item with the bound one by equality. For any other item, including when
     * nothing is bound, it pauses this holder's player.
     */
    fun pauseIfNotPlaying(playedAudioData: AudioItemData) {
        if (playedAudioData == audioItemData) return
        audioPlayerViewModel?.pause()
    }

    /**
     * Also forces the label visible; it is called both from bind and from the audioTime observer.
     */
    fun setDurationText(text: String) {
        durationText?.setTextData(
            ZTextData.create(
                type = 12,
                text = text,
                colorAttr = R.attr.color_text_default
            )
        )
        durationText?.visibility = View.VISIBLE
    }

    companion object
}
