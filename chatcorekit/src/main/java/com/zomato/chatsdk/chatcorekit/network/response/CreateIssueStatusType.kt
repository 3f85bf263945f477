/*
 * Who answers in a chat session: the bot, an agent ("chat"), nobody any more ("resolved"); and
 * what the reply box lets the user send.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName

enum class CreateIssueStatusType {
    @SerializedName("bot")
    bot,

    @SerializedName("chat")
    chat,

    @SerializedName("resolved")
    resolved,

    @SerializedName("text_enabled")
    TEXT_ENABLED,

    @SerializedName("all_enabled")
    ALL_ENABLED
}
