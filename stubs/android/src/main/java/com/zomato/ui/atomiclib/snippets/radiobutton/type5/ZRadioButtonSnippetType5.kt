// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.snippets.radiobutton.type5

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatRadioButton
import com.zomato.ui.atomiclib.R
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.radiobutton.type5.ZRadioButton5Data
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable
import com.zomato.ui.atomiclib.utils.setTextData

/** A form radio option row: a radio button and its label; a tap reports the tap and the selection to [interaction]. */
class ZRadioButtonSnippetType5 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    var interaction: Interaction? = null
) : LinearLayout(context, attrs, defStyleAttr), DataBindable<ZRadioButton5Data> {

    interface Interaction {

        fun onRadioButtonSnippet5ButtonClicked(data: ZRadioButton5Data?)

        fun onRadioButtonSnippet5SelectedChanged(data: ZRadioButton5Data?)
    }

    private val radioButton = AppCompatRadioButton(context).apply {
        isClickable = false
        isFocusable = false
    }
    private val title = ZTextView(context)
    private var data: ZRadioButton5Data? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val padding = resources.getDimensionPixelOffset(R.dimen.sushi_spacing_micro)
        setPadding(0, padding, 0, padding)
        addView(radioButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        setOnClickListener {
            val current = data ?: return@setOnClickListener
            interaction?.onRadioButtonSnippet5ButtonClicked(current)
            if (!current.isSelected) {
                current.isSelected = true
                setSelectedState(true)
                interaction?.onRadioButtonSnippet5SelectedChanged(current)
            }
        }
    }

    /** Shows the selection without binding the whole row again. */
    fun setSelectedState(isSelected: Boolean) {
        radioButton.isChecked = isSelected
    }

    override fun setData(t: ZRadioButton5Data?) {
        data = t
        title.setTextData(ZTextData.create(23, t?.title, colorAttr = R.attr.color_text_default))
        setSelectedState(t?.isSelected == true)
    }
}
