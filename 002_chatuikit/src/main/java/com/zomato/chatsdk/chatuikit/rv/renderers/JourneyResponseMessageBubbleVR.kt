/*
 * Renders JourneyResponseMessageBubbleData on the BaseChatVR base by creating a
 * JourneyResponseMessageBubble with the required interaction. There is no rebindView override
 * here, so partial updates get only what BaseChatVR itself does.
 */
package com.zomato.chatsdk.chatuikit.rv.renderers

import android.view.ViewGroup
import com.zomato.chatsdk.chatuikit.data.JourneyResponseMessageBubbleData
import com.zomato.chatsdk.chatuikit.rv.viewholders.BaseChatVH
import com.zomato.chatsdk.chatuikit.snippets.JourneyResponseMessageBubble

class JourneyResponseMessageBubbleVR(val interaction: JourneyResponseMessageBubble.JourneyResponseMessageBubbleInteraction) :
    BaseChatVR<JourneyResponseMessageBubbleData>(JourneyResponseMessageBubbleData::class.java) {

    override fun createViewHolder(parent: ViewGroup): BaseChatVH<JourneyResponseMessageBubbleData> {
        val itemView = JourneyResponseMessageBubble(ctx = parent.context, interaction = interaction)
        // The bubble fills both BaseChatVH arguments, so the holder's view and its binding target
        // are one object.
        return BaseChatVH(itemView, itemView)
    }

}
