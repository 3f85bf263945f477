/*
 * Supplies BaseChatVH holders that wrap a WebViewBubble for WebViewBubbleData, and handles partial
 * updates. A SnippetPayload.UpdateDownloadStatus tells the bubble to refresh its media view for
 * the key the payload carries.
 */
package com.zomato.chatsdk.chatuikit.rv.renderers

import android.view.ViewGroup
import com.zomato.chatsdk.chatuikit.data.WebViewBubbleData
import com.zomato.chatsdk.chatuikit.rv.viewholders.BaseChatVH
import com.zomato.chatsdk.chatuikit.snippets.WebViewBubble

class WebViewBubbleVR(val interaction: WebViewBubble.WebViewBubbleInteraction?) :
    BaseChatVR<WebViewBubbleData>(WebViewBubbleData::class.java) {

    override fun createViewHolder(parent: ViewGroup): BaseChatVH<WebViewBubbleData> {
        return WebViewBubble(parent.context, interaction = interaction)
            .run {
                BaseChatVH(this, this)
            }
    }

    override fun rebindView(
        item: WebViewBubbleData,
        holder: BaseChatVH<WebViewBubbleData>?,
        payloads: List<Any>
    ) {
        super.rebindView(item, holder, payloads)
        (holder?.view as? WebViewBubble)?.let { bubble ->
            payloads.forEach {
                // Payloads are applied only when the holder exists and its view is a
                // WebViewBubble. Any payload other than UpdateDownloadStatus is ignored.
                when (it) {
                    is SnippetPayload.UpdateDownloadStatus -> {
                        bubble.updateMediaView(it.key)
                    }
                }
            }
        }
    }

    sealed class SnippetPayload {
        /**
         * The key is handed unchanged to updateMediaView.
         */
        class UpdateDownloadStatus(val key: String) : SnippetPayload()
    }
}
