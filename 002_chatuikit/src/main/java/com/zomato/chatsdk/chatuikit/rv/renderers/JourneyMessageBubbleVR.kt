/*
 * Renders journey message bubbles on the ZiaBaseChatVR and ZiaBaseChatVH base and forwards
 * visibility changes for child nodes. createViewHolder wraps a new JourneyMessageBubble with the
 * required interaction. rebindView runs the base rebind, then hands each ZiaChildVisibility
 * payload to toggleChildNodesVisibility.
 */
package com.zomato.chatsdk.chatuikit.rv.renderers

import android.view.ViewGroup
import com.zomato.chatsdk.chatuikit.data.JourneyMessageBubbleData
import com.zomato.chatsdk.chatuikit.data.ZiaChildVisibility
import com.zomato.chatsdk.chatuikit.rv.viewholders.ZiaBaseChatVH
import com.zomato.chatsdk.chatuikit.snippets.JourneyMessageBubble

class JourneyMessageBubbleVR(val interaction: JourneyMessageBubble.JourneyMessageBubbleInteraction) :
    ZiaBaseChatVR<JourneyMessageBubbleData>(JourneyMessageBubbleData::class.java) {

    override fun createViewHolder(parent: ViewGroup): ZiaBaseChatVH<JourneyMessageBubbleData> {
        val itemView = JourneyMessageBubble(ctx = parent.context, interaction = interaction)
        return ZiaBaseChatVH(itemView, itemView)
    }

    override fun rebindView(
        item: JourneyMessageBubbleData,
        holder: ZiaBaseChatVH<JourneyMessageBubbleData>?,
        payloads: List<Any>
    ) {
        super.rebindView(item, holder, payloads)
        // Matching is done on the ZiaChildVisibility data type, and the payload object itself is
        // passed to the bubble. Payloads of any other type are ignored.
        payloads.forEach { payload ->
            if (payload is ZiaChildVisibility) {
                // A null holder, or a view that is not a JourneyMessageBubble, drops the payload.
                val journeyMessageBubble = holder?.itemView as? JourneyMessageBubble
                journeyMessageBubble?.toggleChildNodesVisibility(payload)
            }
        }
    }

    sealed class JourneyMessageVRPayload {
        class ToggleChildNodesVisibility: JourneyMessageVRPayload()
    }
}
