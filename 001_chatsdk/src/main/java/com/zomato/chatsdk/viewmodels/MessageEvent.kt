/*
 * Message events keyed by messageId; ReadEvent2 always passes "read".
 */
package com.zomato.chatsdk.viewmodels

sealed class MessageEvent(val messageId: String) {
    class ReadEvent2(val internalMessageId: String) : MessageEvent("read")
}
