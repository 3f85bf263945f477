/*
 * Whether message info (who read it, when) can be opened, whether a bubble's left icon is hidden,
 * and whether long-press actions on messages are offered.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MessageInfoConfig(
    @SerializedName("is_enabled")
    val isEnabled: Boolean? = null,
    @SerializedName("should_hide_left_icon")
    val shouldHideLeftIcon: Boolean? = null,
    @SerializedName("should_enable_message_actions")
    val shouldEnableMessageActions: Boolean? = null
) : Serializable
