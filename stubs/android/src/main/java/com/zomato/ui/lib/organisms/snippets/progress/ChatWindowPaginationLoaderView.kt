// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.organisms.snippets.progress

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.zomato.ui.atomiclib.utils.getColorFromAttr
import com.zomato.ui.atomiclib.utils.getColorFromData
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable
import com.zomato.ui.lib.R
import com.zomato.ui.lib.data.progress.ChatWindowPaginationLoaderData

/** A small spinning loader centred in a row, in the data's colour or the theme colour. */
class ChatWindowPaginationLoaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), DataBindable<ChatWindowPaginationLoaderData> {

    private val progressBar = ProgressBar(context).apply { isIndeterminate = true }

    init {
        val size = resources.getDimensionPixelOffset(R.dimen.ui_lib_pagination_loader_size)
        val vertical = resources.getDimensionPixelOffset(R.dimen.sushi_spacing_base)
        setPadding(0, vertical, 0, vertical)
        addView(progressBar, LayoutParams(size, size, Gravity.CENTER))
    }

    override fun setData(t: ChatWindowPaginationLoaderData?) {
        val color = getColorFromData(context, t?.loaderColor) ?: getColorFromAttr(context, R.attr.themeColor500)
        progressBar.indeterminateTintList = ColorStateList.valueOf(color)
    }
}
