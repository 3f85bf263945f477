/*
 * Builds rows for QuickPillsItemData by creating a QuickPill view with the given interaction. No
 * bind method is overridden here, so binding comes from DataBindableViewRenderer.
 */
package com.zomato.chatsdk.chatuikit.rv.renderers

import android.view.ViewGroup
import com.zomato.chatsdk.chatuikit.data.QuickPillsItemData
import com.zomato.chatsdk.chatuikit.snippets.QuickPill
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewHolder
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewRenderer

class QuickPillsVR(private val interaction: QuickPill.QuickPillsInteraction): DataBindableViewRenderer<QuickPillsItemData>(QuickPillsItemData::class.java) {
    override fun createViewHolder(parent: ViewGroup): DataBindableViewHolder<QuickPillsItemData> {
        return QuickPill(parent.context, interaction = interaction).run {
            // The same QuickPill instance is passed as both constructor arguments.
            DataBindableViewHolder(this, this)
        }
    }
}
