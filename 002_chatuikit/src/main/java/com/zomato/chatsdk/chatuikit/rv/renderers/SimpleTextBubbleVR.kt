/*
 * Supplies BaseChatVH holders for TextBubbleData, each wrapping a newly built SimpleTextBubble
 * that receives the optional interaction. No bind logic is overridden here, so binding follows
 * BaseChatVR.
 */
package com.zomato.chatsdk.chatuikit.rv.renderers

import android.view.ViewGroup
import com.zomato.chatsdk.chatuikit.data.TextBubbleData
import com.zomato.chatsdk.chatuikit.rv.viewholders.BaseChatVH
import com.zomato.chatsdk.chatuikit.snippets.SimpleTextBubble

class SimpleTextBubbleVR(
    val interaction: SimpleTextBubble.SimpleTextBubbleInteraction?
) : BaseChatVR<TextBubbleData>(TextBubbleData::class.java) {
    override fun createViewHolder(parent: ViewGroup): BaseChatVH<TextBubbleData> {
        return SimpleTextBubble(parent.context, interaction = interaction).run {
            BaseChatVH(this, this)
        }
    }
}
