/*
 * Renders ChatGenericMediaData items by building a GenericAttachmentView for each holder. Every
 * view gets this renderer's interaction, which is required and exposed as a public property.
 */
package com.zomato.chatsdk.chatuikit.rv.renderers

import android.view.ViewGroup
import com.zomato.chatsdk.chatuikit.molecules.GenericAttachmentView
import com.zomato.chatsdk.chatuikit.molecules.data.ChatGenericMediaData
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewHolder
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewRenderer

class GenericAttachmentViewVR(val interaction: GenericAttachmentView.GenericAttachmentViewInteraction) :
    DataBindableViewRenderer<ChatGenericMediaData>(
        ChatGenericMediaData::class.java
    ) {

    override fun createViewHolder(parent: ViewGroup): DataBindableViewHolder<ChatGenericMediaData> {
        val genericAttachmentView = GenericAttachmentView(ctx = parent.context, interaction = interaction)
        // One view instance serves as both holder constructor arguments, so binding and display
        // stay on the same attachment view.
        return DataBindableViewHolder(genericAttachmentView, genericAttachmentView)

    }

}
