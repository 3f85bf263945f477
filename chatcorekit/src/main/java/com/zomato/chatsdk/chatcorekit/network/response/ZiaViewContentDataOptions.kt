/*
 * One option of a bot question: how it is answered ("radio", "normal", "stepper", "textBox"), its
 * ids, and its content: lines, buttons, snippets, and the actions it runs.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class ZiaViewContentDataOptions(
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("id")
    val id: Long? = null,
    @SerializedName("value_id")
    val valueId: String? = null,
    @SerializedName("content")
    val content: OptionContent? = null
) : Serializable {

    data class OptionContent(
        @SerializedName("labels")
        val labels: List<TextData>? = null,
        @SerializedName("buttons")
        val buttons: List<ZiaBotQuestionResponse.ZiaButton>? = null,
        @SerializedName("items")
        val items: List<ChatSnippetResponseData>? = null,
        @SerializedName("action")
        val action: ChatBaseAction? = null,
        @SerializedName("secondary_click_actions")
        val secondaryClickActions: List<ChatBaseAction>? = null
    ) : Serializable
}
