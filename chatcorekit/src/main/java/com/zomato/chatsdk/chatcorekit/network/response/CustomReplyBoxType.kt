/*
 * The kinds of custom reply box the server can ask for, by their wire names.
 */
package com.zomato.chatsdk.chatcorekit.network.response

enum class CustomReplyBoxType(val type: String) {
    MEDIA("media")
}
