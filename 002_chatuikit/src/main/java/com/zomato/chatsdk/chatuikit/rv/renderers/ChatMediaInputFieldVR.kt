/*
 * Renders ChatMediaInputFieldData rows as ChatMediaInputField views and applies partial updates to
 * them. createViewHolder makes a field that shares the renderer's interaction and lifecycle owner.
 * rebindView first runs the base rebind, then calls the matching refresh on the bound field for
 * each payload. The nested payload objects are the signals a caller sends to ask for those
 * refreshes.
 */
package com.zomato.chatsdk.chatuikit.rv.renderers

import androidx.lifecycle.LifecycleOwner
import android.view.ViewGroup
import com.zomato.chatsdk.chatuikit.molecules.ChatMediaInputField
import com.zomato.chatsdk.chatuikit.molecules.data.ChatMediaInputFieldData
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewHolder
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewRenderer

class ChatMediaInputFieldVR(
    private val interaction: ChatMediaInputField.ChatMediaInputFieldInteraction,
    private val owner: LifecycleOwner?
) : DataBindableViewRenderer<ChatMediaInputFieldData>(
    ChatMediaInputFieldData::class.java
) {
    override fun createViewHolder(parent: ViewGroup): DataBindableViewHolder<ChatMediaInputFieldData> {
        val chatMediaInputField = ChatMediaInputField(parent.context, interaction = interaction, owner = owner)

        return DataBindableViewHolder(chatMediaInputField, chatMediaInputField)
    }

    override fun rebindView(item: ChatMediaInputFieldData, holder: DataBindableViewHolder<ChatMediaInputFieldData>?, payloads: List<Any>) {
        super.rebindView(item, holder, payloads)

        // Payloads act in list order. A holder that is null or whose view is not a
        // ChatMediaInputField is skipped, and payloads of any other type do nothing.
        for (payload in payloads) {
            when (payload) {
                is ChatMediaInputFieldVRPayload.SetInputErrorText -> (holder?.itemView as? ChatMediaInputField)?.setErrorText()
                is ChatMediaInputFieldVRPayload.AttachmentFileChange -> (holder?.itemView as? ChatMediaInputField)?.changeAttachedFiles()
            }
        }
    }


    sealed class ChatMediaInputFieldVRPayload {
        object AttachmentFileChange : ChatMediaInputFieldVRPayload()
        object SetInputErrorText : ChatMediaInputFieldVRPayload()
    }
}
