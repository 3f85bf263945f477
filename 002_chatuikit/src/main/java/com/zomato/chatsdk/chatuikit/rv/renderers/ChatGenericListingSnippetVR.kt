/*
 * Renders ChatGenericListingSnippetData rows by creating a ChatGenericListingSnippet with the
 * optional interaction callback and wrapping it in a DataBindableViewHolder. Binding is left to
 * DataBindableViewRenderer.
 */
package com.zomato.chatsdk.chatuikit.rv.renderers

import android.view.ViewGroup
import com.zomato.chatsdk.chatuikit.snippets.ChatGenericListingSnippet
import com.zomato.chatsdk.chatuikit.snippets.data.ChatGenericListingSnippetData
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewHolder
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.DataBindableViewRenderer
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.ViewWidth

/**
 * interaction may be null, and the null value is passed unchanged to every snippet; viewWidth
 * defaults to 1.
 */
class ChatGenericListingSnippetVR(
    val interaction: ChatGenericListingSnippet.ChatGenericListingSnippetInteraction? = null,
    @ViewWidth viewWidth: Int = 1
) : DataBindableViewRenderer<ChatGenericListingSnippetData>(
    ChatGenericListingSnippetData::class.java, viewWidth
)
{

    override fun createViewHolder(parent: ViewGroup): DataBindableViewHolder<ChatGenericListingSnippetData> {
        val snippet = ChatGenericListingSnippet(parent.context, interaction = interaction)
        // Unlike the other renderers here, only the view is passed to DataBindableViewHolder, with
        // no second argument.
        return DataBindableViewHolder(snippet)
    }

}
