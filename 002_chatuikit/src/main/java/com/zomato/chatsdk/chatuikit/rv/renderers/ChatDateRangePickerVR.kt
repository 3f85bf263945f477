/*
 * Renders ChatDateRangePickerViewData rows through a ChatDateRangePicker view built with the
 * renderer's interaction callback. A full bind uses the base DataBindableViewRenderer. A partial
 * rebind checks the payloads for two marker objects: one that refreshes the button data and one
 * that refreshes the error text.
 */
package com.zomato.chatsdk.chatuikit.rv.renderers

import android.view.ViewGroup
import com.zomato.chatsdk.chatuikit.atoms.ChatDateRangePicker
import com.zomato.chatsdk.chatuikit.atoms.data.ChatDateRangePickerViewData
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewHolder
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewRenderer

class ChatDateRangePickerVR(
    private val interaction: ChatDateRangePicker.ChatDateRangePickerInteraction
) : DataBindableViewRenderer<ChatDateRangePickerViewData>(ChatDateRangePickerViewData::class.java) {

    override fun createViewHolder(
        parent: ViewGroup
    ): DataBindableViewHolder<ChatDateRangePickerViewData> {
        // Every picker created by this renderer shares the single interaction passed to the
        // constructor.
        val snippet = ChatDateRangePicker(parent.context, interaction = interaction)
        return DataBindableViewHolder(snippet, snippet)
    }

    override fun rebindView(
        item: ChatDateRangePickerViewData,
        holder: DataBindableViewHolder<ChatDateRangePickerViewData>?,
        payloads: List<Any>
    ) {
        super.rebindView(item, holder, payloads)
        payloads.forEach {
            // The holder's itemView is cast safely to ChatDateRangePicker, so a null holder or a
            // different view type skips the update instead of throwing.
            if (it is ChatDateRangePickerVRPayload.SetDateRange) {
                (holder?.itemView as? ChatDateRangePicker)?.setButtonData()
            } else if (it is ChatDateRangePickerVRPayload.SetInputErrorText) {
                (holder?.itemView as? ChatDateRangePicker)?.setErrorText()
            }
        }
    }

    /**
     * The two payloads are singletons with no fields, so they only say what to refresh and the
     * picker reads the values from its own state.
     */
    sealed class ChatDateRangePickerVRPayload {
        object SetDateRange : ChatDateRangePickerVRPayload()
        object SetInputErrorText : ChatDateRangePickerVRPayload()
    }

}
