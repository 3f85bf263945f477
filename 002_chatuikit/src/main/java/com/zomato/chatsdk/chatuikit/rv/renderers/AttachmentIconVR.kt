/*
 * Turns AttachmentIconData items into AttachmentIconView rows. Each new holder wraps a single view
 * that also acts as its binder, and every view gets the renderer's one interaction.
 */
package com.zomato.chatsdk.chatuikit.rv.renderers

import android.view.ViewGroup
import com.zomato.chatsdk.chatuikit.molecules.AttachmentIconView
import com.zomato.chatsdk.chatuikit.molecules.data.AttachmentIconData
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewHolder
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewRenderer

class AttachmentIconVR(
    val interaction: AttachmentIconView.AttachmentIconViewInteraction
) : DataBindableViewRenderer<AttachmentIconData>(
    AttachmentIconData::class.java) {

    override fun createViewHolder(parent: ViewGroup): DataBindableViewHolder<AttachmentIconData> {
        // The same instance is passed twice, as the holder's view and as its data binder.
        val attachmentIconView = AttachmentIconView(ctx = parent.context, interaction = interaction)
        return DataBindableViewHolder(attachmentIconView, attachmentIconView)
    }

}
