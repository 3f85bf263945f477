/*
 * Supplies a list renderer for ChatTextSnippetType3Data. The base class is given the data class,
 * and each new holder wraps a freshly built ChatTextSnippetType3 view. That view gets the optional
 * interaction passed to this renderer, which may be null.
 */
package com.zomato.chatsdk.chatuikit.rv.renderers

import android.view.ViewGroup
import com.zomato.chatsdk.chatuikit.snippets.ChatTextSnippetType3
import com.zomato.chatsdk.chatuikit.snippets.ChatTextSnippetType3Interaction
import com.zomato.chatsdk.chatuikit.snippets.data.ChatTextSnippetType3Data
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewHolder
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewRenderer

class ChatTextSnippetType3VR(
    private val interaction: ChatTextSnippetType3Interaction? = null
) : DataBindableViewRenderer<ChatTextSnippetType3Data>(
    ChatTextSnippetType3Data::class.java
) {
    override fun createViewHolder(parent: ViewGroup): DataBindableViewHolder<ChatTextSnippetType3Data> {
        val snippet3 = ChatTextSnippetType3(parent.context, interaction = interaction)
        // The same snippet instance fills both holder constructor arguments, so whatever the
        // holder does with either one acts on this single view.
        return DataBindableViewHolder(snippet3, snippet3)
    }
}
