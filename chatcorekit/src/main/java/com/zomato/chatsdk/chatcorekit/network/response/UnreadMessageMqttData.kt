/*
 * MQTT event "callbackUnreadMessage": the agent has written while the user waits for a callback;
 * the button that opens the chat and the unread count.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.button.ButtonData
import java.io.Serializable

data class UnreadMessageMqttData(
    @SerializedName("left_action_button")
    val leftActionButton: ButtonData? = null,
    @SerializedName("message_count")
    val messageCount: UnreadMessageCount? = null
) : Serializable
