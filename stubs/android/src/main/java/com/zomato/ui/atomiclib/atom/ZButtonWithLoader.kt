// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.atom

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.zomato.ui.atomiclib.data.button.ButtonData

/** A ZButton that can swap its label for a spinner while its action runs. */
class ZButtonWithLoader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val button = ZButton(context)
    private val loader = ProgressBar(context).apply {
        isIndeterminate = true
        visibility = View.GONE
    }
    private var label: CharSequence? = null

    init {
        addView(button, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        val loaderSize = button.minHeight / 2
        addView(loader, LayoutParams(loaderSize, loaderSize, Gravity.CENTER).apply {
            if (loaderSize <= 0) {
                width = LayoutParams.WRAP_CONTENT
                height = LayoutParams.WRAP_CONTENT
            }
        })
        loader.elevation = button.elevation + 1f
    }

    /** Shows the button for [data], or hides the whole view while [data] has no text. */
    fun setButtonDataWithVisibility(data: ButtonData?) {
        button.setButtonDataWithVisibility(data)
        visibility = button.visibility
        label = button.text
    }

    /** While [show], the label is hidden, a spinner turns and taps are ignored. */
    fun showLoader(show: Boolean) {
        if (show) {
            if (loader.visibility != View.VISIBLE) label = button.text
            button.text = ""
        } else if (loader.visibility == View.VISIBLE) {
            button.text = label
        }
        loader.visibility = if (show) View.VISIBLE else View.GONE
        button.isClickable = !show
    }

    override fun setOnClickListener(l: OnClickListener?) {
        button.setOnClickListener(l?.let { listener -> OnClickListener { listener.onClick(this) } })
    }
}
