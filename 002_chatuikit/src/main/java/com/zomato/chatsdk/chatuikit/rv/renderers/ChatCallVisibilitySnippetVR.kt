/*
 * Renders ChatCallVisibilitySnippetData rows by creating a ChatCallVisibilitySnippet view and
 * wrapping it in a DataBindableViewHolder, with binding left to DataBindableViewRenderer.
 */
package com.zomato.chatsdk.chatuikit.rv.renderers

import android.view.ViewGroup
import com.zomato.chatsdk.chatuikit.data.ChatCallVisibilitySnippetData
import com.zomato.chatsdk.chatuikit.snippets.ChatCallVisibilitySnippet
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewHolder
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewRenderer
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.ViewWidth

class ChatCallVisibilitySnippetVR(
    @ViewWidth viewWidth: Int = 1
) : DataBindableViewRenderer<ChatCallVisibilitySnippetData>(
    ChatCallVisibilitySnippetData::class.java, viewWidth
)
{
    override fun createViewHolder(parent: ViewGroup): DataBindableViewHolder<ChatCallVisibilitySnippetData> {
        val snippet = ChatCallVisibilitySnippet(parent.context)
        // The snippet is passed twice: once as the holder's view and once as the second
        // constructor argument.
        return DataBindableViewHolder(snippet, snippet)
    }

}
