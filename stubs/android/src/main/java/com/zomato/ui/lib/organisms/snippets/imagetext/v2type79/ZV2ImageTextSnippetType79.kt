// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.organisms.snippets.imagetext.v2type79

import android.content.Context
import android.util.AttributeSet
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable
import com.zomato.ui.lib.R
import com.zomato.ui.lib.organisms.snippets.imagetext.BaseImageTextSnippet
import com.zomato.ui.lib.utils.setSnippetBackground

/**
 * A list row: an image beside a title and subtitle with a button at the end. Taps on the row
 * and on the button are reported to [interaction].
 */
class ZV2ImageTextSnippetType79 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val interaction: ZV2ImageTextSnippetType79Interaction? = null
) : BaseImageTextSnippet(context, attrs, defStyleAttr, imageOnTop = false),
    DataBindable<V2ImageTextSnippetType79Data> {

    /** Told about taps on the row and its button, stepper changes and the row's timer. */
    interface ZV2ImageTextSnippetType79Interaction {
        fun onV2ImageTextSnippetType79Clicked(item: V2ImageTextSnippetType79Data?)
        fun onV2ImageTextSnippetType79RightButtonClicked(item: V2ImageTextSnippetType79Data?)
        fun onV2ImageTextSnippetType79StepperIncrement(item: V2ImageTextSnippetType79Data?)
        fun onV2ImageTextSnippetType79StepperDecrement(item: V2ImageTextSnippetType79Data?)
        fun onV2ImageTextSnippetType79IncrementFail(item: V2ImageTextSnippetType79Data?)
        fun onV2ImageTextSnippetType79TimerEnd()
        fun onV2ImageTextSnippetType79TimerTick(id: String, currentTime: Long, timerTime: String?)
    }

    private val rightButton = ZButton(context)
    private var data: V2ImageTextSnippetType79Data? = null

    init {
        addView(rightButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            marginStart = resources.getDimensionPixelOffset(R.dimen.sushi_spacing_macro)
        })
        setOnClickListener { interaction?.onV2ImageTextSnippetType79Clicked(data) }
        rightButton.setOnClickListener { interaction?.onV2ImageTextSnippetType79RightButtonClicked(data) }
    }

    override fun setData(t: V2ImageTextSnippetType79Data?) {
        data = t
        bindImageAndTexts(t?.imageData, t?.titleData, t?.subtitleData)
        rightButton.setButtonDataWithVisibility(t?.rightButton)
        setSnippetBackground(t?.bgColor, t?.snippetCornerRadiusData)
    }
}
