/*
 * Renders document bubbles in a chat list and applies partial updates for download results.
 * createViewHolder wraps a new DocBubble that carries the required interaction. rebindView first
 * runs the base rebind, then walks the payloads, using the DocBubbleVRPayload types declared here.
 * On success it sets fresh bubble data; on failure it switches the downloading state off.
 */
package com.zomato.chatsdk.chatuikit.rv.renderers

import com.zomato.chatsdk.chatuikit.data.DocBubbleData
import com.zomato.chatsdk.chatuikit.data.DocBubbleDataInterface
import com.zomato.chatsdk.chatuikit.rv.viewholders.BaseChatVH
import com.zomato.chatsdk.chatuikit.snippets.DocBubble
import android.view.ViewGroup

class DocBubbleVR(
    private val interaction: DocBubble.DocBubbleInteraction
) : BaseChatVR<DocBubbleData>(DocBubbleData::class.java) {

    override fun createViewHolder(parent: ViewGroup): BaseChatVH<DocBubbleData> {
        val docBubble = DocBubble(ctx = parent.context, interaction = interaction)
        return BaseChatVH(docBubble, docBubble)
    }

    override fun rebindView(
        item: DocBubbleData,
        holder: BaseChatVH<DocBubbleData>?,
        payloads: List<Any>
    ) {
        super.rebindView(item, holder, payloads)
        // A null holder, or a view of another type, makes the safe cast yield null, so every
        // payload is skipped without error.
        val docBubble = holder?.view as? DocBubble
        docBubble?.let {
            // Payloads are applied in list order, and payloads of other types are ignored. For
            // example, a success followed by a failure sets the new data and then turns
            // downloading off.
            payloads.forEach { payload ->
                if (payload is DocBubbleVRPayload.DocDownloadSucceed) {
                    it.setData(payload.updatedBubbleData)
                } else if (payload is DocBubbleVRPayload.DocDownloadFailed) {
                    it.setDownloading(false)
                }
            }
        }
    }

    /**
     * These are the payload kinds rebindView recognises. Success carries the replacement data,
     * while failure needs no data and so is a single object.
     */
    sealed class DocBubbleVRPayload {
        class DocDownloadSucceed(val updatedBubbleData: DocBubbleDataInterface) :
            DocBubbleVRPayload()

        object DocDownloadFailed : DocBubbleVRPayload()
    }
}
