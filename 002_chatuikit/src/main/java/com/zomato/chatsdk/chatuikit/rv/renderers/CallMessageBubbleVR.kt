/*
 * Renders CallMessageBubbleData rows by wrapping a new CallMessageBubble view in a BaseChatVH;
 * binding and bubble events come from BaseChatVR.
 */
package com.zomato.chatsdk.chatuikit.rv.renderers

import android.view.ViewGroup
import com.zomato.chatsdk.chatuikit.data.CallMessageBubbleData
import com.zomato.chatsdk.chatuikit.rv.viewholders.BaseChatVH
import com.zomato.chatsdk.chatuikit.snippets.CallMessageBubble

class CallMessageBubbleVR : BaseChatVR<CallMessageBubbleData>(
    CallMessageBubbleData::class.java
)
{

    override fun createViewHolder(parent: ViewGroup): BaseChatVH<CallMessageBubbleData> {
        val snippet = CallMessageBubble(parent.context)
        // The same snippet is passed as both constructor arguments, so one view object is used for
        // both of the holder's parameters.
        return BaseChatVH(snippet, snippet)
    }

}
