/*
 * Wraps a ZiaBaseChatBubble in a RecyclerView holder whose DataBindable members are delegated to
 * d. Rebind events and window attach and detach calls are forwarded to the bubble. Attach and
 * detach are dropped when the bubble does not implement WindowAwareItemViewHolder.
 */
package com.zomato.chatsdk.chatuikit.rv.viewholders

import androidx.recyclerview.widget.RecyclerView
import com.zomato.chatsdk.chatuikit.data.BaseBubbleRebindEvent
import com.zomato.chatsdk.chatuikit.snippets.ZiaBaseChatBubble
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.WindowAwareItemViewHolder

open class ZiaBaseChatVH<D>(val view: ZiaBaseChatBubble, d: DataBindable<D>) : RecyclerView.ViewHolder(view), DataBindable<D> by d, WindowAwareItemViewHolder {

    fun processBaseBubbleEvent(event: BaseBubbleRebindEvent) {
        view.processBaseBubbleEvent(event)
    }

    override fun onAttachToWindow() {
        (view as? WindowAwareItemViewHolder)?.onAttachToWindow()
    }

    override fun onDetachFromWindow() {
        (view as? WindowAwareItemViewHolder)?.onDetachFromWindow()
    }
}
