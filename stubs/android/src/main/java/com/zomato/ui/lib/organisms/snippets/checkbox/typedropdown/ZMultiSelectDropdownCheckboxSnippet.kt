// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.organisms.snippets.checkbox.typedropdown

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable
import com.zomato.ui.atomiclib.utils.setTextData
import com.zomato.ui.lib.R
import com.zomato.ui.lib.utils.setSnippetBackground

/**
 * A dropdown of checkboxes: a title row with an arrow; tapping it opens or closes the list of
 * checkbox options below it (whether it is open is kept on the data).
 */
class ZMultiSelectDropdownCheckboxSnippet @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    val interaction: ZMultiSelectDropdownCheckboxSnippetInteraction? = null
) : LinearLayout(context, attrs, defStyleAttr), DataBindable<ZMultiSelectDropdownCheckboxSnippetData> {

    /** The listener type that screens hosting dropdown checkbox snippets implement. */
    interface ZMultiSelectDropdownCheckboxSnippetInteraction

    private val title = ZTextView(context)
    private val subtitle = ZTextView(context)
    private val arrow = AppCompatImageView(context).apply {
        setImageResource(android.R.drawable.arrow_down_float)
    }
    private val options = LinearLayout(context).apply { orientation = VERTICAL }
    private var data: ZMultiSelectDropdownCheckboxSnippetData? = null

    init {
        orientation = VERTICAL
        val base = resources.getDimensionPixelOffset(R.dimen.sushi_spacing_base)
        val header = LinearLayout(context).apply {
            orientation = HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            setPadding(base, base, base, base)
            addView(LinearLayout(context).apply {
                orientation = VERTICAL
                addView(title)
                addView(subtitle)
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            addView(arrow, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            setOnClickListener { toggle() }
        }
        addView(header, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(options, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    private fun toggle() {
        val current = data ?: return
        current.isExpanded = current.isExpanded != true
        showExpanded(current.isExpanded == true)
    }

    private fun showExpanded(expanded: Boolean) {
        options.visibility = if (expanded) View.VISIBLE else View.GONE
        arrow.rotation = if (expanded) 180f else 0f
    }

    override fun setData(t: ZMultiSelectDropdownCheckboxSnippetData?) {
        data = t
        title.setTextData(ZTextData.create(24, t?.titleData, colorAttr = R.attr.color_text_default))
        subtitle.setTextData(ZTextData.create(13, t?.subtitleData, colorAttr = R.attr.color_text_secondary))
        options.removeAllViews()
        t?.checkboxes?.forEach { option ->
            options.addView(
                ZCheckboxSnippet(context).apply { setData(option) },
                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            )
        }
        showExpanded(t?.isExpanded == true)
        setSnippetBackground(t?.bgColor, t?.snippetCornerRadiusData)
    }
}
