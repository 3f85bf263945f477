/*
 * Renders ItemSelectionV2Data rows with an ItemSelectionV2Snippet built from the optional
 * interaction. rebindView lets the base class handle the payloads first. It then pushes each
 * UpdateStepperCount value to the snippet, so a count change reaches the stepper without a full
 * bind.
 */
package com.zomato.chatsdk.chatuikit.rv.renderers

import android.view.ViewGroup
import com.zomato.chatsdk.chatuikit.data.ItemSelectionV2Data
import com.zomato.chatsdk.chatuikit.snippets.ItemSelectionV2Snippet
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewHolder
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewRenderer

class ItemSelectionV2VR(private val interaction: ItemSelectionV2Snippet.ItemSelectionV2Interaction? = null) :
    DataBindableViewRenderer<ItemSelectionV2Data>(
        ItemSelectionV2Data::class.java
    ) {
    override fun createViewHolder(parent: ViewGroup): DataBindableViewHolder<ItemSelectionV2Data> {
        val snippet = ItemSelectionV2Snippet(context = parent.context, interaction = interaction)
        return DataBindableViewHolder(snippet, snippet)
    }

    override fun rebindView(
        item: ItemSelectionV2Data,
        holder: DataBindableViewHolder<ItemSelectionV2Data>?,
        payloads: List<Any>
    ) {
        super.rebindView(item, holder, payloads)
        payloads.forEach { payload ->
            if (payload is ItemSelectionV2Payload.UpdateStepperCount) {
                // The holder's itemView is cast inside the loop, once per matching payload. A null
                // holder or a different view type turns that update into a no-op.
                val snippet = holder?.itemView as? ItemSelectionV2Snippet
                snippet?.updateStepperCount(payload.newCount)
            }
        }
    }

    /**
     * newCount is handed over unchanged; for example, UpdateStepperCount(3) leads to
     * updateStepperCount(3) on the snippet.
     */
    sealed class ItemSelectionV2Payload {
        class UpdateStepperCount(val newCount: Int) : ItemSelectionV2Payload()
    }
}
