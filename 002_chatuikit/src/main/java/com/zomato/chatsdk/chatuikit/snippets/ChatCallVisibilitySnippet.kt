/*
 * Shows a chat call card with an image, a title and a trailing label that is either static text or
 * a timer that updates once per second. setData binds the fields and a rounded, bordered
 * background. When the data has a duration, setData stores a start time on the data object and
 * starts a runnable that reposts itself on the main-thread handler. onAttachedToWindow restarts
 * that runnable and onDetachedFromWindow cancels it, so the timer only ticks while the view is
 * attached.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import androidx.annotation.StyleRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.ChatCallVisibilitySnippetData
import com.zomato.ui.atomiclib.atom.ZRoundedImageView
import com.zomato.ui.atomiclib.atom.staticviews.StaticTextView
import com.zomato.ui.atomiclib.atom.staticviews.setTextData
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.data.image.ZImageData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.dpToPX
import com.zomato.ui.atomiclib.utils.dpToPXFloat
import com.zomato.ui.atomiclib.utils.getColorFromData
import com.zomato.ui.atomiclib.utils.getResolvedColorToken
import com.zomato.ui.atomiclib.utils.getSafely
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable
import com.zomato.ui.atomiclib.utils.setImageDataWithVisibility
import com.zomato.ui.atomiclib.utils.setPaddingDimens
import com.zomato.ui.atomiclib.utils.setPartiallyRoundedRectangleBackgroundDrawableWithStroke
import com.zomato.ui.atomiclib.utils.setUpLayoutParam

class ChatCallVisibilitySnippet @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0
) : ConstraintLayout(ctx, attrs, defStyleAttr, defStyleRes),
    DataBindable<ChatCallVisibilitySnippetData> {

    private val imageView: ZRoundedImageView?
    private val titleView: StaticTextView?
    private val endTitleView: StaticTextView?

    private var data: ChatCallVisibilitySnippetData? = null

    /**
     * Main-looper handler, so each tick updates views on the UI thread. timerRunnable holds the
     * one pending runnable, and it is removed before a new one is posted.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var timerRunnable: CountdownRunnable? = null

    init {
        View.inflate(ctx, R.layout.layout_call_visibility_snippet, this)
        imageView = findViewById(R.id.image)
        titleView = findViewById(R.id.title)
        endTitleView = findViewById(R.id.end_title)
        setPaddingDimens(
            macroPadding,
            macroPadding,
            basePadding,
            macroPadding
        )
    }

    override fun setData(t: ChatCallVisibilitySnippetData?) {
        if (t == null)
            return
        data = t

        val currentData = data

        // This uses let rather than ?.let, so the block also runs when image is null and passes
        // that null on to the helpers.
        currentData?.image.let { image ->
            imageView?.apply {
                setUpLayoutParam(
                    image,
                    R.dimen.size_32,
                    R.dimen.size_32
                )

                this.setImageDataWithVisibility(
                    ZImageData.create(image),
                    1f
                )
            }
        }

        titleView?.setTextData(
            ZTextData.create(12, currentData?.titleData)
        )

        val durationSeconds = currentData?.durationConfig?.seconds
        if (currentData != null && durationSeconds != null) {
            // The start time is set only once per data object, so binding the same data again
            // keeps the original start time instead of restarting the timer.
            if (currentData.countdownAnchorElapsedRealtimeMs == null) {
                currentData.countdownAnchorElapsedRealtimeMs = SystemClock.elapsedRealtime()
            }
            renderCountdown(currentData, durationSeconds)
            // When the view is not attached, the first post waits for onAttachedToWindow.
            if (isAttachedToWindow) {
                timerRunnable?.let(handler::removeCallbacks)
                timerRunnable = CountdownRunnable(this, currentData, durationSeconds)
                handler.postDelayed(timerRunnable!!, 1000L)
            }
        } else {
            // Without a duration, any running timer is cancelled and the static endTitle is shown.
            timerRunnable?.let(handler::removeCallbacks)
            timerRunnable = null
            endTitleView?.setTextData(
                ZTextData.create(12, currentData?.endTitle)
            )
        }

        // Defaults: 36dp radius, the primary surface colour, the intense border token and a 1dp
        // stroke. Only the first border colour is used.
        val radius = currentData?.border?.radius?.dpToPXFloat() ?: DEFAULT_RADIUS_PX
        val bgColor = context.getColorFromData(currentData?.bgColor)
            ?: context.getResolvedColorToken(ColorToken.COLOR_SURFACE_PRIMARY)
        val borderColor = context.getColorFromData(currentData?.border?.colors?.getSafely(0))
            ?: context.getResolvedColorToken(ColorToken.COLOR_BORDER_INTENSE)
        val borderWidth = currentData?.border?.width?.dpToPX() ?: 1.dpToPX()

        // Eight equal values give an x and a y radius to each of the four corners.
        setPartiallyRoundedRectangleBackgroundDrawableWithStroke(
            bgColor,
            floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius),
            borderColor,
            borderWidth
        )
    }

    /**
     * The label is redrawn at once from the stored start time, so time spent detached shows in the
     * value.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val currentData = data ?: return
        val durationSeconds = currentData.durationConfig?.seconds ?: return
        renderCountdown(currentData, durationSeconds)
        timerRunnable?.let(handler::removeCallbacks)
        timerRunnable = CountdownRunnable(this, currentData, durationSeconds)
        handler.postDelayed(timerRunnable!!, 1000L)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        timerRunnable?.let(handler::removeCallbacks)
        timerRunnable = null
    }

    /**
     * Adds the whole seconds elapsed since the start time to the configured seconds, so the value
     * grows each tick. For example, seconds = 30 and 95,000 ms elapsed gives 125, shown as 02:05s.
     * Colour and font come from this.data, not from the data argument.
     */
    fun renderCountdown(data: ChatCallVisibilitySnippetData, seconds: Int) {
        val anchor = data.countdownAnchorElapsedRealtimeMs ?: SystemClock.elapsedRealtime().also {
            data.countdownAnchorElapsedRealtimeMs = it
        }
        val elapsedSeconds = (SystemClock.elapsedRealtime() - anchor) / 1000L
        val remainingSeconds = (seconds.toLong() + elapsedSeconds).coerceAtLeast(0L)

        endTitleView?.setTextData(
            ZTextData.create(
                12,
                TextData(
                    String.format("%02d:%02ds", remainingSeconds / 60, remainingSeconds % 60),
                    this.data?.durationConfig?.color,
                    this.data?.durationConfig?.font
                ),
                String.format("%02d:%02ds", remainingSeconds / 60, remainingSeconds % 60)
            )
        )
    }

    /**
     * Redraws and reposts every 1000 ms. The loop ends only when one of the removeCallbacks calls
     * above drops it.
     */
    private class CountdownRunnable(
        private val snippet: ChatCallVisibilitySnippet,
        private val data: ChatCallVisibilitySnippetData,
        private val remainingSeconds: Int
    ) : Runnable {
        override fun run() {
            snippet.renderCountdown(data, remainingSeconds)
            snippet.handler.postDelayed(this, 1000L)
        }
    }

    /**
     * Dimension resource ids: base goes to the third padding argument and macro to the other
     * three.
     */
    companion object {
        val basePadding = R.dimen.sushi_spacing_base
        val macroPadding = R.dimen.sushi_spacing_macro
        private val DEFAULT_RADIUS_PX = 36f.dpToPXFloat()
    }
}
