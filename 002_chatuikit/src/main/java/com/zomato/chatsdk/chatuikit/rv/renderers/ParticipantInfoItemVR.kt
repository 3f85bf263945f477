/*
 * Renders ParticipantInfoItemData rows through ParticipantInfoItemVH, inflating the participant
 * layout and passing the optional interaction to each new holder. bindView does the full bind.
 * rebindView lets a caller refresh only the online indicator and subtitle by sending a
 * ReadReceiptItemVRPayload.UpdateIsOnline as the change payload.
 */
package com.zomato.chatsdk.chatuikit.rv.renderers

import android.view.LayoutInflater
import android.view.ViewGroup
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.ParticipantInfoItemData
import com.zomato.chatsdk.chatuikit.rv.viewholders.ParticipantInfoItemVH
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.ViewRenderer

class ParticipantInfoItemVR(private val interaction: ParticipantInfoItemVH.ReadReceiptItemInteraction? = null) : ViewRenderer<ParticipantInfoItemData, ParticipantInfoItemVH>(ParticipantInfoItemData::class.java) {

    override fun createViewHolder(parent: ViewGroup): ParticipantInfoItemVH {
        // attachToRoot is false, so the parent's layout params are applied while the RecyclerView
        // remains the one that attaches the row.
        val view = LayoutInflater
            .from(
                parent.context
            )
            .inflate(
                R.layout.layout_item_participant_info,
                parent,
                false
            )
        return ParticipantInfoItemVH(view, interaction)
    }

    override fun bindView(
        item: ParticipantInfoItemData,
        holder: ParticipantInfoItemVH?
    ) {
        super.bindView(item, holder)
        holder?.bind(item)
    }

    override fun rebindView(
        item: ParticipantInfoItemData,
        holder: ParticipantInfoItemVH?,
        payloads: List<Any>
    ) {
        super.rebindView(item, holder, payloads)
        // Only UpdateIsOnline is handled and any other payload is skipped. A null holder makes
        // every update a no-op.
        payloads.forEach {
            when (it) {
                is ReadReceiptItemVRPayload.UpdateIsOnline -> holder?.resetIsOnlineVisibility(it.isOnline, it.subtitle)
            }
        }
    }

    sealed class ReadReceiptItemVRPayload {
        class UpdateIsOnline(val isOnline: Boolean, val subtitle: TextData?): ReadReceiptItemVRPayload()
    }
}
