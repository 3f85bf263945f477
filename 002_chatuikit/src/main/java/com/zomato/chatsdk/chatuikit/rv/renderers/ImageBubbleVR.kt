/*
 * Renders image bubbles and refreshes their image address through partial rebinds. Each holder
 * wraps a new ImageBubble with the optional interaction. rebindView runs the base rebind and then
 * passes the url of every UpdateUrl payload to the bubble.
 */
package com.zomato.chatsdk.chatuikit.rv.renderers

import android.view.ViewGroup
import com.zomato.chatsdk.chatuikit.data.ImageBubbleData
import com.zomato.chatsdk.chatuikit.rv.viewholders.BaseChatVH
import com.zomato.chatsdk.chatuikit.snippets.ImageBubble

class ImageBubbleVR(val interaction: ImageBubble.ImageBubbleInteraction? = null) :
    BaseChatVR<ImageBubbleData>(ImageBubbleData::class.java) {

    override fun createViewHolder(parent: ViewGroup): BaseChatVH<ImageBubbleData> {
        val itemView = ImageBubble(ctx = parent.context, interaction = interaction)
        return BaseChatVH(itemView, itemView)
    }

    override fun rebindView(
        item: ImageBubbleData,
        holder: BaseChatVH<ImageBubbleData>?,
        payloads: List<Any>
    ) {
        super.rebindView(item, holder, payloads)
        // A missing holder, or a view that is not an ImageBubble, skips all payloads.
        val imageBubble = holder?.view as? ImageBubble
        imageBubble?.let {
            // Each UpdateUrl is passed in turn, so with two of them the later url is the last one
            // handed to the bubble. Any other payload type is ignored.
            payloads.forEach { payload ->
                if (payload is ImageBubbleCommonVRPayload.UpdateUrl) {
                    it.updateUrl(payload.url)
                }
            }
        }
    }

    /**
     * This is the one payload kind this renderer reacts to, and it carries only the new url
     * string.
     */
    sealed class ImageBubbleCommonVRPayload {
        class UpdateUrl(val url: String) : ImageBubbleCommonVRPayload()
    }
}
