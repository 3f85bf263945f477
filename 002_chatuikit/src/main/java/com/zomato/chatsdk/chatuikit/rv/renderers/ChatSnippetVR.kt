/*
 * Renders chat list snippets. createViewHolder inflates chat_snippet into a ChatSnippetVH that
 * carries the renderer's interaction, and bindView hands the whole ChatSnippetData to the holder.
 * Each ChatSnippetVRPayload subclass holds one new value, and rebindView routes it to the holder
 * setter for that field. This way a single field, such as the unread count, can change without a
 * full bind.
 */
package com.zomato.chatsdk.chatuikit.rv.renderers

import android.view.LayoutInflater
import android.view.ViewGroup
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.ChatSnippetData
import com.zomato.chatsdk.chatuikit.helpers.DeliveryStatus
import com.zomato.chatsdk.chatuikit.rv.viewholders.ChatSnippetVH
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.ViewRenderer

class ChatSnippetVR(
    val interaction: ChatSnippetVH.ChatSnippetInteraction? = null
) : ViewRenderer<ChatSnippetData, ChatSnippetVH>(ChatSnippetData::class.java) {

    override fun createViewHolder(parent: ViewGroup): ChatSnippetVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.chat_snippet, parent, false)
        return ChatSnippetVH(view, interaction)
    }

    override fun bindView(item: ChatSnippetData, holder: ChatSnippetVH?) {
        super.bindView(item, holder)
        // A null holder is ignored here and in rebindView.
        holder?.bind(item)
    }

    override fun rebindView(item: ChatSnippetData, holder: ChatSnippetVH?, payloads: List<Any>) {
        super.rebindView(item, holder, payloads)

        // Payloads are applied in list order, so if two unread counts of 2 then 5 arrive together,
        // setUnreadCount(5) runs last. Payloads of any other type fall through without effect.
        payloads.forEach { payload ->
            when (payload) {
                is ChatSnippetVRPayload.UpdateDeliveryStatus -> holder?.setDeliveryStatus(payload.deliveryStatus)
                is ChatSnippetVRPayload.UpdateGroupPhoto -> holder?.setGroupIcon(payload.imageData)
                is ChatSnippetVRPayload.UpdateTitle -> holder?.setChatTitle(payload.title)
                is ChatSnippetVRPayload.UpdateSubTitle -> holder?.setChatSubtitle(payload.subtitle)
                is ChatSnippetVRPayload.UpdateUnreadCount -> holder?.setUnreadCount(payload.unreadCount)
                is ChatSnippetVRPayload.UpdatePrefixSubTitle -> holder?.setPrefixSubtitle(payload.prefixSubtitle)
                is ChatSnippetVRPayload.UpdateSubTitleIcon -> holder?.setSubtitleIcon(payload.subtitleIcon)
            }
        }
    }

    sealed class ChatSnippetVRPayload {
        /**
         * Every payload value has a non-null type, so each payload always carries a concrete
         * replacement for its field.
         */
        class UpdateDeliveryStatus(val deliveryStatus: DeliveryStatus) : ChatSnippetVRPayload()
        class UpdateGroupPhoto(val imageData: ImageData) : ChatSnippetVRPayload()
        class UpdateTitle(val title: TextData) : ChatSnippetVRPayload()
        class UpdateSubTitle(val subtitle: TextData) : ChatSnippetVRPayload()
        class UpdateUnreadCount(val unreadCount: Int) : ChatSnippetVRPayload()
        class UpdatePrefixSubTitle(val prefixSubtitle: TextData) : ChatSnippetVRPayload()
        class UpdateSubTitleIcon(val subtitleIcon: IconData) : ChatSnippetVRPayload()
    }
}
