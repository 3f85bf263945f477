// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.molecules

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import com.zomato.ui.atomiclib.R
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.text.ZTextData

/**
 * A quantity stepper that shows a title ("Add") at count 0 and "-", count, "+" above it. Each of
 * the three states (disabled, enabled at 0, enabled above 0) has its own colours. Taps are only
 * reported to the [StepperInterface]; the owner sets the new count with [setCount].
 */
class ZStepperV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    data class ColorConfig(
        @ColorInt val textColor: Int,
        @ColorInt val positiveActionButtonColor: Int,
        @ColorInt val negativeActionButtonColor: Int,
        @ColorInt val borderColor: Int,
        @ColorInt val bgColor: Int
    )

    interface StepperInterface {
        fun onIncrement()
        fun onDecrement()
        fun onDisabledClick()
        fun onIncrementFail()
    }

    private val minusView = ZTextView(context).apply { text = "\u2212" }
    private val countView = ZTextView(context)
    private val plusView = ZTextView(context).apply { text = "+" }
    private var count: Int = 0
    private var isActive: Boolean = true
    private var defaultTitle: String? = null
    private var activeStateText: ZTextData? = null
    private var disabledColorConfig: ColorConfig? = null
    private var enabledZeroColorConfig: ColorConfig? = null
    private var enabledNonZeroColorConfig: ColorConfig? = null
    private var stepperInterface: StepperInterface? = null

    var maxCount: Int = Int.MAX_VALUE

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        listOf(minusView, countView, plusView).forEach {
            it.gravity = Gravity.CENTER
            addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
        plusView.setOnClickListener { onIncrementTapped() }
        countView.setOnClickListener { if (count == 0) onIncrementTapped() }
        minusView.setOnClickListener {
            when {
                !isActive -> stepperInterface?.onDisabledClick()
                count > 0 -> stepperInterface?.onDecrement()
            }
        }
        setStepperSize(2)
        render()
    }

    private fun onIncrementTapped() {
        when {
            !isActive -> stepperInterface?.onDisabledClick()
            count < maxCount -> stepperInterface?.onIncrement()
            else -> stepperInterface?.onIncrementFail()
        }
    }

    fun setStepperDefaultTitle(title: String?) {
        defaultTitle = title
        render()
    }

    /** Enables or disables the stepper; [text] is the title shown at 0 when no default title is set. */
    fun setActiveState(enabled: Boolean, text: ZTextData) {
        isActive = enabled
        activeStateText = text
        render()
    }

    fun setDisabledColorConfig(config: ColorConfig) {
        disabledColorConfig = config
        render()
    }

    fun setEnabledZeroColorConfig(config: ColorConfig) {
        enabledZeroColorConfig = config
        render()
    }

    fun setEnabledNonZeroColorConfig(config: ColorConfig) {
        enabledNonZeroColorConfig = config
        render()
    }

    /** Size step 1 (small) to 5 (large). */
    fun setStepperSize(size: Int) {
        val textType = 22 + size.coerceIn(1, 5) / 2
        val padding = resources.getDimensionPixelOffset(
            if (size >= 3) R.dimen.sushi_spacing_macro else R.dimen.sushi_spacing_micro
        )
        listOf(minusView, countView, plusView).forEach {
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(ZTextView.resolveZTextType(textType)))
            it.setPadding(padding, padding / 2, padding, padding / 2)
        }
    }

    fun setCount(count: Int) {
        this.count = count
        render()
    }

    fun setStepperInterface(stepperInterface: StepperInterface) {
        this.stepperInterface = stepperInterface
    }

    private fun render() {
        val atZero = count <= 0
        minusView.visibility = if (atZero) View.GONE else View.VISIBLE
        plusView.visibility = if (atZero) View.GONE else View.VISIBLE
        countView.text = if (atZero) {
            defaultTitle ?: activeStateText?.text?.toString().orEmpty()
        } else {
            count.toString()
        }
        val config = when {
            !isActive -> disabledColorConfig
            atZero -> enabledZeroColorConfig
            else -> enabledNonZeroColorConfig
        } ?: return
        countView.setTextColor(config.textColor)
        plusView.setTextColor(config.positiveActionButtonColor)
        minusView.setTextColor(config.negativeActionButtonColor)
        background = GradientDrawable().apply {
            cornerRadius = resources.getDimension(R.dimen.sushi_corner_radius)
            setColor(config.bgColor)
            setStroke(resources.getDimensionPixelOffset(R.dimen.border_stroke_width), config.borderColor)
        }
    }
}
