/*
 * Renders ChatInputTextViewData rows by inflating the chat_input_text layout into a
 * ChatInputTextVH that holds the interaction callback. A full bind calls the holder's bind. A
 * partial rebind with a SetInputErrorText payload refreshes only the error text, so the rest of
 * the input row is not re-bound.
 */
package com.zomato.chatsdk.chatuikit.rv.renderers

import android.view.LayoutInflater
import android.view.ViewGroup
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.rv.data.ChatInputTextViewData
import com.zomato.chatsdk.chatuikit.rv.viewholders.ChatInputTextVH
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.ViewRenderer

class ChatInputTextVR(
    private val interaction: ChatInputTextVH.ChatInputTextVHInteraction,
) : ViewRenderer<ChatInputTextViewData, ChatInputTextVH>(ChatInputTextViewData::class.java) {

    override fun createViewHolder(parent: ViewGroup): ChatInputTextVH {
        // attachToRoot is false because the RecyclerView adds the view itself; parent supplies the
        // layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.chat_input_text, parent, false)
        return ChatInputTextVH(view, interaction)
    }

    override fun bindView(item: ChatInputTextViewData, holder: ChatInputTextVH?) {
        super.bindView(item, holder)
        holder?.bind(item)
    }

    override fun rebindView(
        item: ChatInputTextViewData,
        holder: ChatInputTextVH?,
        payloads: List<Any>
    ) {
        super.rebindView(item, holder, payloads)
        // SetInputErrorText is applied once for each time it appears in the payload list, and all
        // other payloads are ignored.
        payloads.forEach {
            if (it is ChatInputTextVRPayload.SetInputErrorText) {
                holder?.setErrorText()
            }
        }
    }

    /**
     * Payload markers for partial updates of an input row; SetInputErrorText is a singleton, so an
     * identity or type check is enough to match it.
     */
    sealed class ChatInputTextVRPayload {
        object SetInputErrorText : ChatInputTextVRPayload()
    }

}
