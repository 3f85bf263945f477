/*
 * Renders AttachmentBubbleData items in a recycler view through BaseChatVR. createViewHolder
 * builds one AttachmentBubble that serves as both the holder's view and its data binder.
 * rebindView lets the base class rebind first, then applies each UpdateDownloadStatus payload to
 * that bubble.
 */
package com.zomato.chatsdk.chatuikit.rv.renderers

import android.view.ViewGroup
import com.zomato.chatsdk.chatuikit.data.AttachmentBubbleData
import com.zomato.chatsdk.chatuikit.rv.viewholders.BaseChatVH
import com.zomato.chatsdk.chatuikit.snippets.AttachmentBubble

class AttachmentBubbleVR(
    val interaction: AttachmentBubble.AttachmentBubbleInteraction,
) : BaseChatVR<AttachmentBubbleData>(
    AttachmentBubbleData::class.java
) {

    override fun createViewHolder(parent: ViewGroup): BaseChatVH<AttachmentBubbleData> {
        val attachmentBubble = AttachmentBubble(ctx = parent.context, interaction = interaction)
        return BaseChatVH(view = attachmentBubble, dataBindable = attachmentBubble)
    }

    override fun rebindView(
        item: AttachmentBubbleData,
        holder: BaseChatVH<AttachmentBubbleData>?,
        payloads: List<Any>,
    ) {
        super.rebindView(item, holder, payloads)
        // The safe cast gives null when the holder is absent or its view is not an
        // AttachmentBubble, and the payloads then do nothing.
        val attachmentBubble = holder?.view as? AttachmentBubble

        // Payloads of any other type fall through the when and are ignored.
        payloads.forEach { snippetPayload ->
            when (snippetPayload) {
                is SnippetPayload.UpdateDownloadStatus -> {
                    attachmentBubble?.updateMediaView(snippetPayload.key)
                }
            }
        }
    }

    sealed class SnippetPayload {
        class UpdateDownloadStatus(val key: String) : SnippetPayload()
    }

}
