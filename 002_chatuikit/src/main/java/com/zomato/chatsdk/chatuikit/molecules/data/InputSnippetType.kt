/*
 * Which message input the chat screen shows: the chat input bar or the ticketing input with its
 * reply button. type is the value of the input snippet type in the chat window config.
 */
package com.zomato.chatsdk.chatuikit.molecules.data

enum class InputSnippetType(val type: String) {
    CHAT("chat"),
    TICKETING("ticketing")
}
