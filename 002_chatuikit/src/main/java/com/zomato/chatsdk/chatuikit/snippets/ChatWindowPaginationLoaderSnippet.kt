/*
 * Loader view for pagination rows. On construction it inflates the chat_window_pagination_loader
 * layout into itself and sets FrameLayout params of match-parent width and wrap-content height.
 * Binding has no effect, so every row looks the same whatever its data.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.ChatWindowPaginationLoaderData
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable

class ChatWindowPaginationLoaderSnippet @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    val interaction: ChatWindowPaginationLoaderInteraction? = null
) : LinearLayout(ctx, attrs, defStyleAttr), DataBindable<ChatWindowPaginationLoaderData> {

    init {
        inflate(ctx, R.layout.chat_window_pagination_loader, this)
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
    }

    /**
     * The empty body means neither null data nor loaderGravity changes the view.
     */
    override fun setData(data: ChatWindowPaginationLoaderData?) {

    }

    /**
     * Has no members; an instance is only held in the interaction property.
     */
    interface ChatWindowPaginationLoaderInteraction
}
