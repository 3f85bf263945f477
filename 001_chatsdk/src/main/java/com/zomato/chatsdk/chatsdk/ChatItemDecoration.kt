/*
 * Spaces the rows of a vertical chat list: each row gets the base spacing at its sides and above
 * it, and the last row also below it, so rows never touch each other or the list's edges.
 */
package com.zomato.chatsdk.chatsdk

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zomato.chatsdk.R

class ChatItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val spacing = view.resources.getDimensionPixelOffset(R.dimen.sushi_spacing_base)
        val position = parent.getChildAdapterPosition(view)
        val isLast = position != RecyclerView.NO_POSITION && position == state.itemCount - 1
        outRect.set(spacing, spacing, spacing, if (isLast) spacing else 0)
    }
}
