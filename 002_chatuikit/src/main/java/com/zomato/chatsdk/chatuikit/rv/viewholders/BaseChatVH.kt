/*
 * Wraps a BaseChatBubble as a RecyclerView view holder: DataBindable calls go to the injected
 * binder, while rebind events and window callbacks go to the bubble itself.
 */
package com.zomato.chatsdk.chatuikit.rv.viewholders

import androidx.recyclerview.widget.RecyclerView
import com.zomato.chatsdk.chatuikit.data.BaseBubbleRebindEvent
import com.zomato.chatsdk.chatuikit.snippets.BaseChatBubble
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.WindowAwareItemViewHolder

open class BaseChatVH<D>(
    val view: BaseChatBubble,
    private val dataBindable: DataBindable<D>,
) : RecyclerView.ViewHolder(view),
    DataBindable<D> by dataBindable,
    WindowAwareItemViewHolder {

    fun processBaseBubbleEvent(event: BaseBubbleRebindEvent) {
        view.processBaseBubbleEvent(event)
    }

    /**
     * Attach and detach reach the bubble only when it also implements WindowAwareItemViewHolder;
     * otherwise these calls do nothing.
     */
    override fun onAttachToWindow() {
        (view as? WindowAwareItemViewHolder)?.onAttachToWindow()
    }

    override fun onDetachFromWindow() {
        (view as? WindowAwareItemViewHolder)?.onDetachFromWindow()
    }
}
