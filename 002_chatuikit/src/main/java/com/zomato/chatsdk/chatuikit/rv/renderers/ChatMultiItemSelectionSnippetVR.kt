/*
 * Renders multi-item selection snippets in a RecyclerView through the window-aware renderer base,
 * and lets callers change one stepper count without a full bind. createViewHolder wraps a
 * ChatMultiItemSelectionSnippet in a holder. rebindView runs the base rebind, then forwards each
 * stepper payload to that snippet.
 */
package com.zomato.chatsdk.chatuikit.rv.renderers

import android.view.ViewGroup
import com.zomato.chatsdk.chatuikit.data.ChatMultiItemSelectionSnippetData
import com.zomato.chatsdk.chatuikit.snippets.ChatMultiItemSelectionSnippet
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableWindowAwareVR
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableWindowAwareViewHolder
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.ViewWidth

class ChatMultiItemSelectionSnippetVR(
    val interaction: ChatMultiItemSelectionSnippet.ChatMultiItemSelectionSnippetInteraction? = null,
    @ViewWidth viewWidth: Int = 1
) : DataBindableWindowAwareVR<ChatMultiItemSelectionSnippetData>(ChatMultiItemSelectionSnippetData::class.java, viewWidth) {

    override fun createViewHolder(parent: ViewGroup): DataBindableWindowAwareViewHolder<ChatMultiItemSelectionSnippetData> {
        val snippet = ChatMultiItemSelectionSnippet(parent.context, interaction = interaction)

        // The holder's attach and detach overrides are empty, so this holder adds no work when the
        // view enters or leaves the window.
        return object : DataBindableWindowAwareViewHolder<ChatMultiItemSelectionSnippetData>(snippet, snippet) {
            override fun onAttachToWindow() {}
            override fun onDetachFromWindow() {}
        }
    }

    override fun rebindView(
        item: ChatMultiItemSelectionSnippetData,
        holder: DataBindableWindowAwareViewHolder<ChatMultiItemSelectionSnippetData>?,
        payloads: List<Any?>
    ) {
        super.rebindView(item, holder, payloads)
        // Returns before reading any payload when the holder is null or holds another view type.
        val snippet = holder?.itemView as? ChatMultiItemSelectionSnippet ?: return
        payloads.forEach {
            when (it) {
                is MultiItemSelectionSnippetRebindPayload.UpdateStepperCount -> {
                    // Ids and count go through unchanged, nulls included; a payload of ("s1",
                    // "p2", 3) reaches updateStepperCount as exactly those three values.
                    snippet.updateStepperCount(it.sectionId, it.snippetId, it.updatedCount)
                }
            }
        }
    }

    sealed class MultiItemSelectionSnippetRebindPayload {
        /**
         * All three fields are nullable, and the snippet receives them as they are.
         */
        class UpdateStepperCount(val sectionId: String?, val snippetId: String?, val updatedCount: Int?)
    }
}
