// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.organisms.snippets.radiobutton.type8

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatRadioButton
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable
import com.zomato.ui.atomiclib.utils.setTextData
import com.zomato.ui.lib.R

/**
 * One option of a single-choice list: a radio button (unless its data hides it) beside a title
 * and subtitle. A tap reports the option to [interaction], which updates the selection flags of
 * the options; [updateSnippetSelection] then redraws the radio button from them.
 */
class RadioButtonSnippetType8 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val interaction: Interaction? = null
) : LinearLayout(context, attrs, defStyleAttr), DataBindable<RadioButtonDataType8> {

    /** Told when the user picks an option. */
    interface Interaction {
        fun onRadioButtonSnippet8SelectedChanged(data: RadioButtonDataType8?)
    }

    private val radioButton = AppCompatRadioButton(context).apply {
        isClickable = false
        isFocusable = false
    }
    private val title = ZTextView(context)
    private val subtitle = ZTextView(context)
    private var data: RadioButtonDataType8? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(radioButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            marginEnd = resources.getDimensionPixelOffset(R.dimen.sushi_spacing_micro)
        })
        addView(LinearLayout(context).apply {
            orientation = VERTICAL
            addView(title)
            addView(subtitle)
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        setOnClickListener { interaction?.onRadioButtonSnippet8SelectedChanged(data) }
    }

    override fun setData(t: RadioButtonDataType8?) {
        data = t
        radioButton.visibility = if (t?.shouldShowRadioButton == false) View.GONE else View.VISIBLE
        title.setTextData(ZTextData.create(23, t?.title, colorAttr = R.attr.color_text_default))
        subtitle.setTextData(ZTextData.create(13, t?.subtitle, colorAttr = R.attr.color_text_secondary))
        updateSnippetSelection()
    }

    /** Redraws the radio button from the option's current selection flag. */
    fun updateSnippetSelection() {
        radioButton.isChecked = data?.isDefaultSelected == true
    }
}
