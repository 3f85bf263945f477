/*
 * Content of an action that replaces the reply box: its kind (see CustomReplyBoxType) and what it
 * offers.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CustomReplyBoxData(
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("custom_reply_box_content")
    val customReplyBoxContent: CustomReplyBoxContent? = null
) : Serializable
