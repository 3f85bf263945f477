/*
 * Renders SystemMessageType1Data by inflating the system message layout into a
 * SystemMessageType1Vh that is given the interaction. Each item is then bound through the holder
 * after the base renderer's own bindView runs.
 */
package com.zomato.chatsdk.chatuikit.rv.renderers

import android.view.LayoutInflater
import android.view.ViewGroup
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.SystemMessageType1Data
import com.zomato.chatsdk.chatuikit.rv.viewholders.SystemMessageType1Vh
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.ViewRenderer

/**
 * The interaction is non-null, so every holder this renderer creates receives a listener.
 */
class SystemMessageType1VR(val interaction: SystemMessageType1Vh.SystemMessageType1Interaction) :
    ViewRenderer<SystemMessageType1Data, SystemMessageType1Vh>(SystemMessageType1Data::class.java) {

    override fun createViewHolder(parent: ViewGroup): SystemMessageType1Vh {
        return SystemMessageType1Vh(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.chat_system_message_type_1, parent, false),
            interaction
        )
    }

    override fun bindView(
        item: SystemMessageType1Data,
        holder: SystemMessageType1Vh?
    ) {
        super.bindView(item, holder)
        holder?.bind(item)
    }
}
