/*
 * Gathers the chat window, message input, ticket input and chat message callbacks into one
 * interface, so one listener can serve all four.
 */
package com.zomato.chatsdk.chatuikit.snippets.interaction

import com.zomato.chatsdk.chatuikit.chatwindow.ChatWindow
import com.zomato.chatsdk.chatuikit.snippets.ChatInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.TicketInputSnippet

interface BaseChatWindowInteraction :
    ChatWindow.ChatWindowInteraction,
    ChatInputSnippet.MessageInputSnippetInteraction,
    TicketInputSnippet.TicketInputSnippetInteraction,
    ChatMessagesInteraction {

    /**
     * The only member declared here; every other callback comes from the four parent interfaces.
     */
    fun onFragmentCleared()
}
