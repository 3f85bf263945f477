// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv.viewrenderer.base

import android.view.View
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.WindowAwareItemViewHolder

/** A data-bindable holder that its adapter tells about window attach and detach. */
abstract class DataBindableWindowAwareViewHolder<T>(
    itemView: View,
    dataBindable: DataBindable<T>
) : DataBindableViewHolder<T>(itemView, dataBindable), WindowAwareItemViewHolder
