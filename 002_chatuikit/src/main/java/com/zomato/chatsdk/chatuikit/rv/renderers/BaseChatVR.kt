/*
 * Shared base for chat bubble renderers, where DATA is a subtype of BaseBubbleData and the holder
 * is a nullable BaseChatVH. A full bind passes the item to the holder's setData. A partial rebind
 * forwards each BaseBubbleRebindEvent payload to the holder and skips all other payloads.
 */
package com.zomato.chatsdk.chatuikit.rv.renderers

import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.chatuikit.data.BaseBubbleRebindEvent
import com.zomato.chatsdk.chatuikit.rv.viewholders.BaseChatVH
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.ViewRenderer

abstract class BaseChatVR<DATA : BaseBubbleData>(
    dataClazz: Class<DATA>
) : ViewRenderer<DATA, BaseChatVH<DATA>?>(dataClazz) {

    override fun bindView(item: DATA, holder: BaseChatVH<DATA>?) {
        super.bindView(item, holder)
        holder?.setData(item)
    }

    override fun rebindView(item: DATA, holder: BaseChatVH<DATA>?, payloads: List<Any>) {
        super.rebindView(item, holder, payloads)
        // Events are applied one by one in list order, so two events in the same rebind reach the
        // holder in the order they were posted.
        payloads.forEach {
            if (it is BaseBubbleRebindEvent) {
                holder?.processBaseBubbleEvent(it)
            }
        }
    }

}
