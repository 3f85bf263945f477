/*
 * Content of an action that shows a popup: an AlertData whose buttons, when they carry no action
 * of their own, run the chat action given here for their slot.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.AlertData

class ChatAlertData(
    @SerializedName("positive_chat_action")
    val positiveChatAction: ChatBaseAction? = null,
    @SerializedName("negative_chat_action")
    val negativeChatAction: ChatBaseAction? = null,
    @SerializedName("neutral_chat_action")
    val neutralChatAction: ChatBaseAction? = null
) : AlertData()
