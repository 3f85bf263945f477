/*
 * Supplies the grid layout manager with the adapter item at a position, or null while the chat
 * window has no adapter.
 */
package com.zomato.chatsdk.chatuikit.chatwindow

import com.zomato.ui.atomiclib.utils.rv.helper.SpanLayoutConfigGridLayoutManager

class ChatWindowDataProvider(private val chatWindow: ChatWindow) : SpanLayoutConfigGridLayoutManager.DataProvider {

    override fun getItemAtPosition(
        position: Int
    ): Any? {
        return chatWindow.universalAdapter?.getItem(position)
    }
}
