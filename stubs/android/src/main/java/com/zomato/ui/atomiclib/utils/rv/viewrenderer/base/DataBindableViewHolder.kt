// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv.viewrenderer.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable

/** A holder that passes the item it is bound to on to [dataBindable] (by default its view). */
open class DataBindableViewHolder<T>(
    itemView: View,
    @Suppress("UNCHECKED_CAST")
    private val dataBindable: DataBindable<T>? = itemView as? DataBindable<T>
) : RecyclerView.ViewHolder(itemView), DataBindable<T> {

    override fun setData(t: T?) {
        dataBindable?.setData(t)
    }
}
