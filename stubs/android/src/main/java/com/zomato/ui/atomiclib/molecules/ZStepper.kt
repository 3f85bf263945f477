// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.molecules

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.zomato.ui.atomiclib.R
import com.zomato.ui.atomiclib.atom.ZTextView

/**
 * A quantity stepper: "-", the count and "+". A tap on "+" asks the [ZStepperInterface] to
 * increment (or reports the failure at the maximum); a tap on "-" asks it to decrement while the
 * count is above 0. The listener sets the new [count].
 */
class ZStepper @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface ZStepperInterface {
        fun onIncrement()
        fun onIncrementFail()
        fun onDecrement()
    }

    private val minusView = ZTextView(context).apply { text = "\u2212" }
    private val countView = ZTextView(context)
    private val plusView = ZTextView(context).apply { text = "+" }
    private var maxCount: Int = Int.MAX_VALUE
    private var stepperInterface: ZStepperInterface? = null

    var count: Int = 0
        set(value) {
            field = value
            countView.text = value.toString()
            minusView.isEnabled = value > 0
            minusView.alpha = if (value > 0) 1f else 0.4f
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val themeColor = ContextCompat.getColor(context, R.color.sushi_red_500)
        background = GradientDrawable().apply {
            cornerRadius = resources.getDimension(R.dimen.sushi_corner_radius)
            setStroke(resources.getDimensionPixelOffset(R.dimen.border_stroke_width), themeColor)
        }
        listOf(minusView, countView, plusView).forEach {
            it.gravity = Gravity.CENTER
            it.setTextColor(themeColor)
            addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
        plusView.setOnClickListener {
            if (count < maxCount) stepperInterface?.onIncrement() else stepperInterface?.onIncrementFail()
        }
        minusView.setOnClickListener {
            if (count > 0) stepperInterface?.onDecrement()
        }
        setZStepperSizeType(1)
        count = 0
    }

    /** Size step: 1 small, 2 medium, 3 large. */
    fun setZStepperSizeType(sizeType: Int) {
        val textType = 23 + sizeType.coerceIn(1, 3)
        val padding = resources.getDimensionPixelOffset(
            if (sizeType >= 2) R.dimen.sushi_spacing_macro else R.dimen.sushi_spacing_micro
        )
        listOf(minusView, countView, plusView).forEach {
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(ZTextView.resolveZTextType(textType)))
            it.setPadding(padding, padding / 2, padding, padding / 2)
        }
    }

    fun setMaxCount(maxCount: Int) {
        this.maxCount = maxCount
    }

    fun setStepperInterface(stepperInterface: ZStepperInterface) {
        this.stepperInterface = stepperInterface
    }
}
