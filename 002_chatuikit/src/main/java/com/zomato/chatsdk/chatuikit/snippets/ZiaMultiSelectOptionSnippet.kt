/*
 * Builds one option row for an interactive chat choice: it inflates a layout, adds one text view
 * per entry in the content's labels, and attaches a ZStepper when the child's type is a stepper
 * type. Each stepper callback updates the shown count, reports the change to the optional
 * interaction, and replaces the child data's type with a new stepper type that records the action
 * and the resulting count. That way the same ZiaInteractiveChildData object passed in always holds
 * the latest stepper state for whoever reads it later.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.ZiaInteractiveChildData
import com.zomato.chatsdk.chatuikit.data.ZiaStepperInteractiveType
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.molecules.ZStepper
import com.zomato.ui.atomiclib.utils.getResolvedColorToken
import com.zomato.ui.atomiclib.utils.setTextDataWithMarkdown

class ZiaMultiSelectOptionSnippet @JvmOverloads constructor(
    val ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0,
    val ziaInteractiveChildData: ZiaInteractiveChildData,
    val interaction: ZiaMultiSelectOptionSnippetInteraction?,
) : LinearLayout(ctx, attrs, defStyleAttr, defStyleRes) {

    /**
     * Both containers are assigned in init right after inflate, so the lookups find the children
     * of the inflated layout.
     */
    private val labelsLayout: LinearLayout
    private val selectionLayout: LinearLayout

    init {
        inflate(context, R.layout.zia_multi_select_option_snippet, this)
        labelsLayout = findViewById(R.id.labelsLayout)
        selectionLayout = findViewById(R.id.selectionLayout)

        setBackgroundColor(
            getResolvedColorToken(context, ColorToken.COLOR_SURFACE_PRIMARY),
        )
        // These params make the row fill its parent's width and take only the height it needs.
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT,
        )

        // Labels are added in list order, each as its own ZTextView with markdown applied; an
        // empty label list leaves labelsLayout empty.
        ziaInteractiveChildData.content.labels.forEach { labelData ->
            labelsLayout.addView(ZTextView(ctx).apply {
                setTextDataWithMarkdown(
                    ZTextData.create(
                        12,
                        labelData.textData,
                    ),
                )
            })
        }

        // Only stepper types get a view. Any other type adds no view.
        val selectionView =
            when (ziaInteractiveChildData.type) {
                is ZiaStepperInteractiveType -> {
                    // Count and maxValue are applied only when present, each converted with toInt;
                    // otherwise the stepper keeps its own defaults.
                    ZStepper(ctx).also { zStepper ->
                        zStepper.setZStepperSizeType(2)
                        (ziaInteractiveChildData.type as? ZiaStepperInteractiveType)?.also { stepper ->
                            stepper.count?.let { actualCount ->
                                zStepper.count = actualCount.toInt()
                            }
                            stepper.maxValue?.let { maxCount ->
                                zStepper.setMaxCount(maxCount.toInt())
                            }
                        }
                        // The listener changes the count itself and then stores a fresh type
                        // object; for example, from a count of 2, an increment shows 3, sends +1,
                        // and stores INCREMENT with count 3.
                        zStepper.setStepperInterface(object : ZStepper.ZStepperInterface {
                            override fun onIncrement() {
                                zStepper.count = zStepper.count.plus(1)
                                interaction?.onStepperCountChanged(1)
                                ziaInteractiveChildData.type = ZiaStepperInteractiveType(
                                    action = ZiaStepperInteractiveType.StepperAction.INCREMENT,
                                    count = zStepper.count,
                                )
                            }

                            // A failed increment leaves the count as it is and does not notify the
                            // interaction; only the FAIL action with the current count is
                            // recorded.
                            override fun onIncrementFail() {
                                ziaInteractiveChildData.type = ZiaStepperInteractiveType(
                                    action = ZiaStepperInteractiveType.StepperAction.FAIL,
                                    count = zStepper.count,
                                )
                            }

                            // This mirrors onIncrement: from a count of 3, a decrement shows 2,
                            // sends -1, and stores DECREMENT with count 2.
                            override fun onDecrement() {
                                zStepper.count = zStepper.count.minus(1)
                                interaction?.onStepperCountChanged(-1)
                                ziaInteractiveChildData.type = ZiaStepperInteractiveType(
                                    action = ZiaStepperInteractiveType.StepperAction.DECREMENT,
                                    count = zStepper.count,
                                )
                            }
                        })
                    }
                }
                else -> null
            }
        // For a non-stepper type the view is null, so selectionLayout stays empty.
        selectionView?.let { selectionLayout.addView(it) }
    }

    /**
     * Within this class, only onStepperCountChanged is called; ziaMultiSelectOptionSelected is
     * never invoked here.
     */
    interface ZiaMultiSelectOptionSnippetInteraction {
        fun ziaMultiSelectOptionSelected(data: ZiaInteractiveChildData)
        fun onStepperCountChanged(diffCount: Int)
    }
}
