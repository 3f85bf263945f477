// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.organisms.snippets.checkbox.typedropdown

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatCheckBox
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable
import com.zomato.ui.atomiclib.utils.setTextData
import com.zomato.ui.lib.R
import com.zomato.ui.lib.organisms.snippets.checkbox.type1.CheckBoxModel

/**
 * One checkbox option: a checkbox beside a title and subtitle. Tapping the row ticks or unticks
 * the option (kept on its model) unless the option is disabled.
 */
class ZCheckboxSnippet @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    val interaction: ZChecboxSnippetInteraction? = null
) : LinearLayout(context, attrs, defStyleAttr), DataBindable<CheckBoxModel> {

    /** The listener type that screens hosting checkbox snippets implement. */
    interface ZChecboxSnippetInteraction

    private val checkBox = AppCompatCheckBox(context).apply {
        isClickable = false
        isFocusable = false
    }
    private val title = ZTextView(context)
    private val subtitle = ZTextView(context)
    private var data: CheckBoxModel? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val vertical = resources.getDimensionPixelOffset(R.dimen.sushi_spacing_micro)
        val horizontal = resources.getDimensionPixelOffset(R.dimen.sushi_spacing_base)
        setPadding(horizontal, vertical, horizontal, vertical)
        addView(checkBox, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            marginEnd = resources.getDimensionPixelOffset(R.dimen.sushi_spacing_micro)
        })
        addView(LinearLayout(context).apply {
            orientation = VERTICAL
            addView(title)
            addView(subtitle)
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        setOnClickListener {
            data?.let {
                it.isChecked = it.isChecked != true
                checkBox.isChecked = it.isChecked == true
            }
        }
    }

    override fun setData(t: CheckBoxModel?) {
        data = t
        title.setTextData(ZTextData.create(23, t?.title, colorAttr = R.attr.color_text_default))
        subtitle.setTextData(ZTextData.create(13, t?.subtitle, colorAttr = R.attr.color_text_secondary))
        checkBox.isChecked = t?.isChecked == true
        isEnabled = t?.isDisabled != true
        checkBox.isEnabled = isEnabled
    }
}
