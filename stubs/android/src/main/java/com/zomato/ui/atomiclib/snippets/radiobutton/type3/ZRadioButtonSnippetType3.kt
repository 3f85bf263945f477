// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.snippets.radiobutton.type3

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatRadioButton
import com.zomato.ui.atomiclib.R
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.radiobutton.type3.ZRadioButton3Data
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable
import com.zomato.ui.atomiclib.utils.setTextData

/**
 * A radio option row: a radio button beside a title and subtitle. A tap asks [interaction]
 * whether the option may change, then reports the selection and the tap.
 */
class ZRadioButtonSnippetType3 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    var interaction: Interaction? = null
) : LinearLayout(context, attrs, defStyleAttr), DataBindable<ZRadioButton3Data> {

    interface Interaction {

        fun onRadioButtonSnippet3ButtonClicked(data: ZRadioButton3Data?)

        /** Asked before an option changes state; false keeps the current state. */
        fun isRadioButtonSnippet3NewSelectedValueAllowed(isSelected: Boolean): Boolean

        /** Told when an option gets selected; unless a listener keeps the selection itself, the option is marked. */
        fun onRadioButtonSnippet3SelectedChanged(data: ZRadioButton3Data?) {
            data?.selected = true
        }
    }

    private val radioButton = AppCompatRadioButton(context).apply {
        isClickable = false
        isFocusable = false
    }
    private val title = ZTextView(context)
    private val subtitle = ZTextView(context)
    private var data: ZRadioButton3Data? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val padding = resources.getDimensionPixelOffset(R.dimen.sushi_spacing_base)
        setPadding(padding, padding / 2, padding, padding / 2)
        addView(radioButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(LinearLayout(context).apply {
            orientation = VERTICAL
            addView(title)
            addView(subtitle)
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        setOnClickListener { onTapped() }
    }

    private fun onTapped() {
        val current = data ?: return
        if (!current.selected && interaction?.isRadioButtonSnippet3NewSelectedValueAllowed(true) != false) {
            interaction?.onRadioButtonSnippet3SelectedChanged(current) ?: run { current.selected = true }
            radioButton.isChecked = current.selected
        }
        interaction?.onRadioButtonSnippet3ButtonClicked(current)
    }

    override fun setData(t: ZRadioButton3Data?) {
        data = t
        title.setTextData(ZTextData.create(24, t?.title, colorAttr = R.attr.color_text_default))
        subtitle.setTextData(ZTextData.create(13, t?.subtitle, colorAttr = R.attr.color_text_secondary))
        radioButton.isChecked = t?.selected == true
    }
}
