/*
 * Renders image chat bubbles with a ZiaImageChatBubble as the holder view. On a partial rebind it
 * lets the base class process bubble events, then applies each UpdateUrl payload so only the image
 * URL changes, without a full rebind.
 */
package com.zomato.chatsdk.chatuikit.rv.renderers

import android.view.ViewGroup
import com.zomato.chatsdk.chatuikit.data.ZiaImageChatBubbleData
import com.zomato.chatsdk.chatuikit.rv.viewholders.ZiaBaseChatVH
import com.zomato.chatsdk.chatuikit.snippets.ZiaImageChatBubble

class ZiaImageChatBubbleVR(
    val interaction: ZiaImageChatBubble.ZiaImageChatBubbleInteraction?
) : ZiaBaseChatVR<ZiaImageChatBubbleData>(ZiaImageChatBubbleData::class.java) {
    override fun createViewHolder(parent: ViewGroup): ZiaBaseChatVH<ZiaImageChatBubbleData> {
        val snippet = ZiaImageChatBubble(parent.context, interaction = interaction)
        return ZiaBaseChatVH(snippet, snippet)
    }

    override fun rebindView(
        item: ZiaImageChatBubbleData,
        holder: ZiaBaseChatVH<ZiaImageChatBubbleData>?,
        payloads: List<Any>
    ) {
        // If the holder's view is not a ZiaImageChatBubble, URL payloads are dropped without
        // effect.
        super.rebindView(item, holder, payloads)
        (holder?.view as? ZiaImageChatBubble)?.let { imageBubble ->
            payloads.forEach { payload ->
                when (payload) {
                    is ImageBubbleVR.ImageBubbleCommonVRPayload.UpdateUrl -> imageBubble.updateUrl(payload.url)
                }
            }
        }
    }
}
