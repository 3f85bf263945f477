// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv.viewrenderer.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A holder for views that are bound by their renderer directly. */
open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
