/*
 * A countdown drawn as a ring: the coloured arc shrinks with the time left, the middle shows a
 * header and the time left. Near the end (transitionTime seconds left) the ring takes its end
 * colours, and at zero the interaction hears that the time is over.
 */
package com.zomato.chatsdk.chatuikit.molecules

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.annotation.StyleRes
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.molecules.data.CircularTimerViewData
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.setTextData
import java.util.Locale

class CircularTimerView @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0
) : FrameLayout(ctx, attrs, defStyleAttr, defStyleRes) {

    interface CircularTimerViewInteraction {
        fun onTimeEnd()

        /**
         * Called once per countdown, when the time left reaches the data's transitionTime.
         */
        fun onTransitionStateReached() {}
    }

    private var interaction: CircularTimerViewInteraction? = null
    private var data: CircularTimerViewData? = null
    private var countDownTimer: CountDownTimer? = null

    /** Seconds left, as last shown. */
    private var remainingSeconds: Int = 0
    private var transitionReached = false

    private val ringWidth = resources.getDimension(R.dimen.sushi_spacing_mini)
    private val ringBounds = RectF()
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = ringWidth
    }
    private val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = ringWidth
        strokeCap = Paint.Cap.ROUND
    }

    private val headerView = ZTextView(ctx).apply { gravity = Gravity.CENTER }
    private val timeView = ZTextView(ctx).apply { gravity = Gravity.CENTER }

    init {
        // The ring is drawn by this view behind its children.
        setWillNotDraw(false)
        val middle = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(headerView)
            addView(timeView)
        }
        addView(middle, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        applyColors()
    }

    fun setInteraction(interaction: CircularTimerViewInteraction?) {
        this.interaction = interaction
    }

    /**
     * Null data is ignored. New data restarts the countdown from its remainingTime.
     */
    fun setData(data: CircularTimerViewData?) {
        data ?: return
        this.data = data
        headerView.setTextData(ZTextData.create(11, data.middleHeaderText))
        countDownTimer?.cancel()
        remainingSeconds = data.remainingTime.coerceAtLeast(0)
        transitionReached = false
        showRemainingTime()
        if (isAttachedToWindow) {
            startCountDown()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (data != null && remainingSeconds > 0) {
            startCountDown()
        }
    }

    override fun onDetachedFromWindow() {
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDetachedFromWindow()
    }

    private fun startCountDown() {
        countDownTimer?.cancel()
        if (remainingSeconds <= 0) {
            countDownTimer = null
            return
        }
        countDownTimer = object : CountDownTimer(remainingSeconds * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounded up, so the first tick still shows the full second count.
                remainingSeconds = ((millisUntilFinished + 999) / 1000).toInt()
                showRemainingTime()
            }

            override fun onFinish() {
                remainingSeconds = 0
                countDownTimer = null
                showRemainingTime()
                interaction?.onTimeEnd()
            }
        }.start()
    }

    /**
     * Updates the time text, switches to the end colours once the transition time is reached and
     * redraws the ring.
     */
    private fun showRemainingTime() {
        val timerData = data ?: return
        timeView.setTextData(
            ZTextData.create(
                31,
                TextData(
                    text = String.format(Locale.ENGLISH, "%d:%02d", remainingSeconds / 60, remainingSeconds % 60),
                    color = timerData.middleTimeText?.color,
                    font = timerData.middleTimeText?.font
                )
            )
        )
        if (!transitionReached && remainingSeconds <= (timerData.transitionTime ?: 0)) {
            transitionReached = true
            interaction?.onTransitionStateReached()
        }
        applyColors()
        invalidate()
    }

    private fun applyColors() {
        val timerData = data
        val ended = transitionReached
        bgPaint.color = colorOf(if (ended) timerData?.endBgColor ?: timerData?.bgColor else timerData?.bgColor, R.color.sushi_white)
        trackPaint.color = colorOf(if (ended) timerData?.endTrackColor ?: timerData?.trackColor else timerData?.trackColor, R.color.sushi_grey_200)
        indicatorPaint.color = colorOf(timerData?.indicatorColor, R.color.sushi_blue_500)
    }

    @ColorInt
    private fun colorOf(colorData: ColorData?, defaultColorRes: Int): Int =
        ChatUiKit.getColor(context, colorData) ?: ChatUiKit.getColor(context, defaultColorRes)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = minOf(width, height).toFloat()
        if (size <= 0f) return
        val inset = ringWidth / 2
        val left = (width - size) / 2 + inset
        val top = (height - size) / 2 + inset
        ringBounds.set(left, top, left + size - ringWidth, top + size - ringWidth)
        canvas.drawOval(ringBounds, bgPaint)
        canvas.drawOval(ringBounds, trackPaint)
        val total = data?.totalTime ?: 0
        if (total > 0) {
            val sweep = 360f * remainingSeconds.coerceIn(0, total) / total
            // The arc starts at the top and runs clockwise.
            canvas.drawArc(ringBounds, -90f, sweep, false, indicatorPaint)
        }
    }
}
