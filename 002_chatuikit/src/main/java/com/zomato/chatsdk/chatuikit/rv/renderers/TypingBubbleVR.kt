/*
 * Creates holders for TypingBubbleData by wrapping a new TypingBubble, which takes no interaction,
 * in a DataBindableViewHolder. Binding itself is inherited from DataBindableViewRenderer.
 */
package com.zomato.chatsdk.chatuikit.rv.renderers

import android.view.ViewGroup
import com.zomato.chatsdk.chatuikit.data.TypingBubbleData
import com.zomato.chatsdk.chatuikit.snippets.TypingBubble
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewHolder
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewRenderer

class TypingBubbleVR: DataBindableViewRenderer<TypingBubbleData>(TypingBubbleData::class.java) {
    override fun createViewHolder(parent: ViewGroup): DataBindableViewHolder<TypingBubbleData> {
        return TypingBubble(parent.context).run {
            // The TypingBubble is passed as both constructor arguments.
            DataBindableViewHolder(this, this)
        }
    }
}
