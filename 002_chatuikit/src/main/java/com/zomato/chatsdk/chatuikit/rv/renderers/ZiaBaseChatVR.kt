/*
 * Shared renderer base for chat bubble rows: a full bind hands the item to the holder's setData. A
 * partial rebind forwards each BaseBubbleRebindEvent payload to the holder in list order and skips
 * other payload types, leaving them to subclasses that call super first.
 */
package com.zomato.chatsdk.chatuikit.rv.renderers

import com.zomato.chatsdk.chatuikit.data.BaseBubbleRebindEvent
import com.zomato.chatsdk.chatuikit.data.ZiaBaseChatBubbleDataInterface
import com.zomato.chatsdk.chatuikit.rv.viewholders.ZiaBaseChatVH
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.ViewRenderer

abstract class ZiaBaseChatVR<DATA : ZiaBaseChatBubbleDataInterface>(
    dataClazz: Class<*>
) : ViewRenderer<DATA, ZiaBaseChatVH<DATA>>(dataClazz) {
    override fun bindView(item: DATA, holder: ZiaBaseChatVH<DATA>?) {
        super.bindView(item, holder)
        // With a null holder nothing is bound.
        holder?.setData(item)
    }

    override fun rebindView(
        item: DATA,
        holder: ZiaBaseChatVH<DATA>?,
        payloads: List<Any>
    ) {
        super.rebindView(item, holder, payloads)

        payloads.forEach { payload ->
            if (payload is BaseBubbleRebindEvent) {
                holder?.processBaseBubbleEvent(payload)
            }
        }
    }
}
