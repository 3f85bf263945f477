/*
 * Renders base chat bubbles in a list by building a ZiaBaseChatBubble as the holder's view. On a
 * partial rebind the superclass first handles shared bubble events, then each ZiaChildVisibility
 * payload is applied to the bubble's child view.
 */
package com.zomato.chatsdk.chatuikit.rv.renderers

import android.view.View
import android.view.ViewGroup
import com.zomato.chatsdk.chatuikit.data.ZiaBaseChatBubbleData
import com.zomato.chatsdk.chatuikit.data.ZiaChildVisibility
import com.zomato.chatsdk.chatuikit.rv.viewholders.ZiaBaseChatVH
import com.zomato.chatsdk.chatuikit.snippets.ZiaBaseChatBubble

class ZiaBaseChatBubbleVR(
    val interaction: ZiaBaseChatBubble.ZiaBaseChatBubbleInteraction?
) : ZiaBaseChatVR<ZiaBaseChatBubbleData>(ZiaBaseChatBubbleData::class.java) {
    override fun rebindView(
        item: ZiaBaseChatBubbleData,
        holder: ZiaBaseChatVH<ZiaBaseChatBubbleData>?,
        payloads: List<Any>
    ) {
        super.rebindView(item, holder, payloads)
        payloads.forEach { payload ->
            (holder?.itemView as? ZiaBaseChatBubble)
                ?.takeIf { payload is ZiaChildVisibility }
                ?.let {
                    // VISIBLE maps to View.VISIBLE; every other ZiaChildVisibility value uses
                    // GONE, which hides the child and also frees its layout space.
                    val childVisibility =
                        if (payload == ZiaChildVisibility.VISIBLE) View.VISIBLE else View.GONE
                    it.toggleZiaChildVisibility(childVisibility)
                }
        }
    }

    override fun createViewHolder(parent: ViewGroup): ZiaBaseChatVH<ZiaBaseChatBubbleData> {
        val snippet = ZiaBaseChatBubble(parent.context, interaction = interaction)
        return ZiaBaseChatVH(snippet, snippet)
    }
}
