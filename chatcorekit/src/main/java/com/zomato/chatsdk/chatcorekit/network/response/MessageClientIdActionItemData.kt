/*
 * Content of an action that changes as whom the user's next messages are sent (a participant's
 * client id), with the titles to show for the choice and the snippet it was picked from.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class MessageClientIdActionItemData(
    @SerializedName("client_id")
    val clientId: Int? = null,
    @SerializedName("title")
    val title: TextData? = null,
    @SerializedName("chat_bubble_title")
    val chatBubbleTitle: TextData? = null,
    @SerializedName("snippet_id")
    val snippetId: String? = null
) : Serializable
