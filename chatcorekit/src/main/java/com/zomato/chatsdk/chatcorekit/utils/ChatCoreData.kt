/*
 * The chat state the core kit holds at one moment: the open screen's session id, the open
 * conversation and the payload args of the running flow.
 */
package com.zomato.chatsdk.chatcorekit.utils

data class ChatCoreData(
    val sessionId: String?,
    val conversationId: String?,
    val payloadArgs: HashMap<String, Any>?
)
