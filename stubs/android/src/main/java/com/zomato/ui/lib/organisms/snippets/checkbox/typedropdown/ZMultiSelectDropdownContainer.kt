// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.organisms.snippets.checkbox.typedropdown

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable
import com.zomato.ui.atomiclib.utils.setTextData
import com.zomato.ui.lib.R

/**
 * A closed dropdown field: its title and, below it, how many options are picked (or the
 * placeholder while none is). A tap is reported to [interaction] with the field's picks.
 */
class ZMultiSelectDropdownContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val interaction: ZMultiSelectDropdownContainerInteraction? = null
) : LinearLayout(context, attrs, defStyleAttr), DataBindable<ZMultiSelectDropdownContainerData> {

    /** Told when a dropdown field is tapped. */
    interface ZMultiSelectDropdownContainerInteraction {
        fun onZMultiSelectDropdownContainerClicked(data: ZMultiSelectDropdownContainerData?)
    }

    private val title = ZTextView(context)
    private val summary = ZTextView(context)
    private var data: ZMultiSelectDropdownContainerData? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val base = resources.getDimensionPixelOffset(R.dimen.sushi_spacing_base)
        setPadding(base, base, base, base)
        addView(LinearLayout(context).apply {
            orientation = VERTICAL
            addView(title)
            addView(summary)
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(AppCompatImageView(context).apply {
            setImageResource(android.R.drawable.arrow_down_float)
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        setOnClickListener { interaction?.onZMultiSelectDropdownContainerClicked(data) }
    }

    override fun setData(t: ZMultiSelectDropdownContainerData?) {
        data = t
        title.setTextData(ZTextData.create(24, t?.titleData, colorAttr = R.attr.color_text_default))
        val picked = t?.selectedCheckboxesMap?.count { it.value } ?: 0
        summary.setTextData(
            if (picked > 0) {
                ZTextData.create(
                    13,
                    text = resources.getQuantityString(R.plurals.ui_lib_dropdown_selected_count, picked, picked),
                    colorAttr = R.attr.color_text_secondary
                )
            } else {
                ZTextData.create(13, t?.placeholderData, colorAttr = R.attr.color_text_tertiary)
            }
        )
    }
}
