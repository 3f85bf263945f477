/*
 * Callback for taps on ChatTextSnippetType3; the default handler does nothing.
 */
package com.zomato.chatsdk.chatuikit.snippets

import com.zomato.chatsdk.chatuikit.snippets.data.ChatTextSnippetType3Data

interface ChatTextSnippetType3Interaction {

    fun onChatTextSnippetType3Click(data: ChatTextSnippetType3Data?) {

    }
}
